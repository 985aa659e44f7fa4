/*
 * Gson reads a hospital-list reply here; the array under the Data key becomes gpList, one
 * HospitalModel per entry.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.HospitalModel

data class HospitalResponse(
    @SerializedName("Message")
    val message: String? = "",
    @SerializedName("Status")
    val isSuccess: Boolean? = false,
    @SerializedName("Data")
    val gpList: ArrayList<HospitalModel>? = null
)
