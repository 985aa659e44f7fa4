/*
 * Gson maps the JSON keys Message, Status and Data onto this envelope, with Data holding a list of
 * PharmacyData entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.PharmacyData

data class PharmaciesResponse(@SerializedName("Message") val message: String? = "",
                              @SerializedName("Status") val isSuccess: Boolean? = false,
                              @SerializedName("Data") val pharmaciesData: ArrayList<PharmacyData>? = null)
