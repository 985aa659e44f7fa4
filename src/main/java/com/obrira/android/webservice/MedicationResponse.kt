/*
 * Holds a decoded server reply whose "Data" array becomes MedicationModel entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.MedicationModel

/**
 * Message and Status default to empty and false, but Data has no default.
 */
data class MedicationResponse(
        @SerializedName("Message")
        val message: String? = "",
        @SerializedName("Status")
        val isSuccess: Boolean? = false,
        @SerializedName("Data")
        val medicationModel: ArrayList<MedicationModel>
)
