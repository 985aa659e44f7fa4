/*
 * Holds one appointment record that Gson maps to and from JSON by the key named in each
 * SerializedName annotation. It covers treatment, patient and GP details, schedule strings,
 * charges, audit fields, status and payment. AppointmentParentModel groups these records into
 * future and past lists.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

/**
 * Most String and Boolean properties are nullable and default to an empty string or false, so
 * readers must still handle null. treatmentId, charges, createdBy, updatedBy, gpId and type have
 * no default and must be passed by any Kotlin caller. isPaid defaults to true, while isActive
 * defaults to false.
 */
data class AppointmentModel(
    @SerializedName("TypeName")
    val typeName: String? = "",
    @SerializedName("Treatment")
    val treatment: String? = "",
    @SerializedName("PatientName")
    val patientName: String? = "",
    @SerializedName("PatientSurgery")
    val patientSurgery: String? = "",
    @SerializedName("GpName")
    val gpName: String? = "",
    @SerializedName("GpGMC")
    val gpGmc: String? = "",
    @SerializedName("GpSurgery")
    val gpSurgery: String? = "",
    @SerializedName("GpAddress")
    val gpAddress: String? = "",
    @SerializedName("Id")
    val appointmentId: String? = "",
    @SerializedName("ScheduleOnString")
    val scheduleOnString: String? = "",
    @SerializedName("ScheduleOn")
    val scheduleOn: String? = "",
    @SerializedName("UserId")
    val userId: String? = "",
    @SerializedName("TreatmentId")
    val treatmentId: Int,
    @SerializedName("Charges")
    val charges: Double,
    @SerializedName("Comments")
    val comment: String? = "",
    @SerializedName("IsActive")
    val isActive: Boolean? = false,
    @SerializedName("IsDelete")
    val isDelete: Boolean? = false,
    @SerializedName("CreatedBy")
    val createdBy: Int,
    @SerializedName("CreatedDate")
    val createdDate: String? = "",
    @SerializedName("UpdatedBy")
    val updatedBy: Int,
    @SerializedName("UpdatedDate")
    val updatedDate: String? = "",
    @SerializedName("GpId")
    val gpId: Int,
    @SerializedName("Type")
    val type: Int,
    @SerializedName("Status")
    val status: String? = "",
    @SerializedName("PDF")
    val pdf: String? = "",
    @SerializedName("GpProfilePicture")
    val gpProfilePicture: String? = "",
    @SerializedName("ConsultationCharges")
    val consultationCharges: Double = 0.0,
    @SerializedName("IsPaid")
    val isPaid:  Boolean = true
)
