/*
 * Gson reads a medical-reports reply here; Data becomes a list of MedicalReportsModel and, unlike
 * Message and Status, has no default.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.MedicalReportsModel

data class MedicalReportsResponse(
    @SerializedName("Message")
    val message: String? = "",
    @SerializedName("Status")
    val isSuccess: Boolean? = false,
    @SerializedName("Data")
    val model: ArrayList<MedicalReportsModel>
)
