/*
 * Maps a JSON reply of message text, success flag and a nullable list of MedicalHistoryModel
 * records read from "Data".
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.MedicalHistoryModel

data class GetMedHistoryResponse(
    @SerializedName("Message") val message : String? = "",
    @SerializedName("Status") val isSuccess : Boolean? = false,
    @SerializedName("Data") val data : ArrayList<MedicalHistoryModel>? = null)
