/*
 * Holds one medical history entry with its text, who last updated it and when.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

/**
 * gp_name is read from UpdatedByName and date from UpdatedDate, and both stay raw strings.
 */
data class MedicalHistoryModel(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("MedicalHistory")
    val history: String = "",
    @SerializedName("UpdatedByName")
    val gp_name: String = "",
    @SerializedName("UpdatedDate")
    val date: String = ""
){
    override fun toString(): String {
        // The text form is the id, not the history, so an entry with id 42 prints as "42".
        return id.toString()
    }
}
