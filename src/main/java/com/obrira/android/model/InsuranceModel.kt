/*
 * Holds one insurance record: the insurance number, the insurer's name, and the holder's first
 * name, last name and date of birth.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

/**
 * The field called id is read from InsuranceNumber and is a String, unlike the Int ids of the
 * other models, and dob stays an unparsed string.
 */
data class InsuranceModel(
    @SerializedName("InsuranceNumber")
    val id: String? = "",
    @SerializedName("InsuranceName")
    val name: String? = "",
    @SerializedName("FirstName")
    val first_name: String?  =  "",
    @SerializedName("LastName")
    val last_name: String?  = "",
    @SerializedName("DOB")
    val dob: String?  = ""
)
