/*
 * Gson reads Message, Status and Data into these fields; Data lists RefferalTypeModel entries and
 * stays null when the key is absent.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.RefferalTypeModel

data class ReferralTypeResponse(@SerializedName("Message") val message: String? = "",
                              @SerializedName("Status") val isSuccess: Boolean? = false,
                              @SerializedName("Data") val data: ArrayList<RefferalTypeModel>? = null)
