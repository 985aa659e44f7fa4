/*
 * Gson maps the Message, Status and Data keys onto this envelope, with Data a list of
 * ReferralToModel entries, null when absent.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.ReferralToModel

data class ReferralToResponse(@SerializedName("Message") val message: String? = "",
                               @SerializedName("Status") val isSuccess: Boolean? = false,
                               @SerializedName("Data") val data: ArrayList<ReferralToModel>? = null)
