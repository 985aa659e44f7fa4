/*
 * Holds one pharmacy entry mapped by Gson from JSON keys such as "PharmacyAddress" and
 * "PatientInfoId". Every parameter has a default, so Kotlin emits a no-argument constructor and
 * Gson keeps those defaults for keys absent from the JSON.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class PharmacyData(
    @SerializedName(value="Id"                )val id             : Int        = 0,
    @SerializedName(value="UserId"            )val userId         : Int        = 0,
    @SerializedName(value="PatientInfoId"     )val patientInfoId  : Int        = 0,
    @SerializedName(value="Type"              )val type           : Int        = 0,
    @SerializedName(value="Name"              )val name           : String?    = "",
    @SerializedName(value="Description"       )val description    : String?    = "",
    @SerializedName(value="IsActive"          )val isActive       : Boolean?   = false,
    @SerializedName(value="IsDelete"          )val isDelete       : Boolean?   = false,
    @SerializedName(value="CreatedBy"         )val createdBy      : Int        = 0,
    @SerializedName(value="Latitude"          )val latitude       : String     = "",
    @SerializedName(value="Longitude"         )val longitude      : String     = "",
    @SerializedName(value="PharmacyAddress"   )val address        : String     = "",
    @SerializedName(value="CreatedDate"       )val createdDate    : String?   = ""

)
