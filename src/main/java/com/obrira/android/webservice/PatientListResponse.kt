/*
 * Holds a decoded server reply whose "Data" array becomes a list of PatientModel entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.PatientModel

/**
 * The message, the status flag and the patient list map to "Message", "Status" and "Data".
 */
data class PatientListResponse (
        @SerializedName("Message")
        val message: String? = "",
        @SerializedName("Status")
        val isSuccess: Boolean? = false,
        @SerializedName("Data")
        val patientModel: ArrayList<PatientModel>
)
