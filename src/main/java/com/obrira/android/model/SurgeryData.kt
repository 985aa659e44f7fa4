/*
 * Gson fills id, surgery name and address from "Id", "Surgery" and "StreetAddress".
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class SurgeryData(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Surgery")
    val surgeryName: String = "",
    @SerializedName("StreetAddress")
    val address: String? = ""
) {
    override fun toString(): String {
        // Address goes on a second line in parentheses; a null address prints as "(null)".
        return "$surgeryName\n ($address)"
    }
}
