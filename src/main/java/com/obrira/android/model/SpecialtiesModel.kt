/*
 * Gson fills id and name from "Id" and "Name"; toString returns just the name.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class SpecialtiesModel(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Name")
    val name: String = ""
) {
    override fun toString(): String {
        return name
    }
}
