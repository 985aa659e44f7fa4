package com.obrira.android.model

import com.google.gson.annotations.SerializedName

/**
 * Only date is renamed from its JSON key "ScheduleDate".
 */
data class PrescribedMedicationsModel(
    @SerializedName(value = "ScheduleDate")  val date                        : String    = "",
    @SerializedName(value = "GPName")  val GPName                        : String    = "",
    @SerializedName(value = "MedicineName")  val MedicineName                : String    = "",
    @SerializedName(value = "Quantity")  val Quantity                        : String    = "",
    @SerializedName(value = "Dosage")  val Dosage                        : String    = ""

) {
    /**
     * String conversion shows just the medicine name.
     */
    override fun toString(): String {
        return MedicineName
    }
}
