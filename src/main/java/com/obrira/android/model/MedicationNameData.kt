/*
 * Pairs an Id with a medication name read from the NONPROPRIETARYNAME JSON key.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class MedicationNameData(
    @SerializedName("Id")
        val id  :     Int = 0,
    @SerializedName("NONPROPRIETARYNAME")
    val medicationName  :     String = ""
){
    /**
     * Text form is the name alone.
     */
    override fun toString(): String {
        return  medicationName
    }
}
