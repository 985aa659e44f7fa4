/*
 * Holds one prescribed-medication entry from JSON, and every field, including the schedule date
 * and quantity, is kept as a string.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class PrescribedMedicationsModel(
    @SerializedName(value = "ScheduleDate")  val date                        : String    = "",
    @SerializedName(value = "GPName")  val gPName                        : String    = "",
    @SerializedName(value = "MedicineName")  val medicineName                : String    = "",
    @SerializedName(value = "Quantity")  val quantity                        : String    = "",
    @SerializedName(value = "Dosage")  val dosage                        : String    = ""

) {
    /**
     * Returns only the medicine name, so anything that displays items through toString shows just
     * that name.
     */
    override fun toString(): String {
        return medicineName
    }
}
