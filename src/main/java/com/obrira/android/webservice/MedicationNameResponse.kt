/*
 * Holds a decoded server reply carrying a message, a status flag and MedicationNameData entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.MedicationNameData

/**
 * The "Data" array is stored in surgeryData, so callers read medication names from that property.
 */
data class MedicationNameResponse (
        @SerializedName("Message")
        val message: String? = "",
        @SerializedName("Status")
        val isSuccess: Boolean? = false,
        @SerializedName("Data")
        val surgeryData: ArrayList<MedicationNameData>

)
