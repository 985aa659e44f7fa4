/*
 * Gson reads a medical-report image reply here, mapping Data to a list of
 * MedicalReportsImageModel; Data has no default value.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.MedicalReportsImageModel

data class MedicalReportsImageResponse(
    @SerializedName("Message")
    val message: String? = "",
    @SerializedName("Status")
    val isSuccess: Boolean? = false,
    @SerializedName("Data")
    val model: ArrayList<MedicalReportsImageModel>
)
