/*
 * Carries one corporate membership record, filled by Gson from the JSON keys named below.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

/**
 * All four fields are nullable, so a JSON null replaces the empty default instead of being
 * rejected.
 */
data class CorporateMembershipsModel(
    @SerializedName("Id")
    val id: Int? = 0,
    @SerializedName("CorporateNameID")
    val CorporateNameID: String? = "",
    @SerializedName("MembershipNumber")
    val membershipNumber: String? = "",
    @SerializedName("CorporateName")
    val corporateName: String?  = ""
)
