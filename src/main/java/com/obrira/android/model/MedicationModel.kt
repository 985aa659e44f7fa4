/*
 * Describes one medication entry that Gson reads and writes under the keys named in its
 * annotations. Type, CreatedBy and UpdatedBy have no default, so calls to the primary constructor
 * must pass them.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

/**
 * Gson builds objects through the no-argument constructor, so a key missing from JSON keeps its
 * -1, false or empty value rather than the 0 defaults here. A JSON null still makes any nullable
 * field null.
 */
data class MedicationModel(
    @SerializedName("Id")
    val id  :     Int = 0,
    @SerializedName("UserId")
    val userID  :     Int = 0,
    @SerializedName("PatientInfoId")
    val patientInfoId  :     Int = 0,
    @SerializedName("Type")
    val type  :     Int,
    @SerializedName("Name")
    val medicationName  :      String? ="",
    @SerializedName("Description")
    val description  :   String? ="",
    @SerializedName("IsActive")
    val isActive  :   Boolean? = false,
    @SerializedName("IsDelete")
    val isDelete :   Boolean? = false,
    @SerializedName("CreatedBy")
    val createdBy  :   Int,
    @SerializedName("CreatedDate")
    val  createdDate  :   String? = "",
    @SerializedName("UpdatedBy")
    val updatedBy  :    Int,
    @SerializedName("UpdatedDate")
    val updatedDate  :   String? = "",
    @SerializedName("Dosage")
    val dosage  :   String? = "",
    @SerializedName("Quantity")
    val  quantity  :   String? = "",
    @SerializedName("IsPatientSpecific")
    val isPatientSpecific  :   Boolean? = false,
    @SerializedName("UpdatedByName")
    val updatedByName  :    String?= ""
){
    // Empty model: all numeric fields set to -1
    constructor() : this(-1, -1, -1, -1, "", "", false, false, -1, "", -1, "", "", "", false, "")
}
