/*
 * Holds a corporate id and name, and its text form is the name.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class CorporatesModel(
    @SerializedName("Id")
    val id: Int? = 0,
    @SerializedName("Name")
    val Name: String? = ""
)
{
    override fun toString(): String {
        // Calling toString on a null Name gives the text "null", not an empty string.
        return Name.toString()
    }
}
