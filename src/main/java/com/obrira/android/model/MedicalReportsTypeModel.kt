/*
 * Holds one report type, an Id and TestType name read from JSON.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class MedicalReportsTypeModel(
    @SerializedName("Id")
    val id  :     Int = 0,
    @SerializedName("TestType")
    val type  :     String = ""
){
    /**
     * Text form is the name alone.
     */
    override fun toString(): String {
        return  type
    }
}
