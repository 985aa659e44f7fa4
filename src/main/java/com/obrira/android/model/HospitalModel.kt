/*
 * Holds a hospital's id and name, and its text form is the name.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class HospitalModel(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Name")
    val name: String = ""
){
    override fun toString(): String {
        // The default empty name gives an empty label when the Name key is absent.
        return name
    }
}
