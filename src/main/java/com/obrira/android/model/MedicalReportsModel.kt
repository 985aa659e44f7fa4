/*
 * Holds one medical report that Gson maps from the Id, TestType, Comments and CreatedDate JSON
 * keys.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class MedicalReportsModel(
    @SerializedName("Id")
    val id  :     Int = 0,
    @SerializedName("TestType")
    val type  :     String = "",
    @SerializedName("Comments")
    val comments  :      String = "",
    @SerializedName("CreatedDate")
    val date  :      String = ""
){
    /**
     * Text form is the test type alone.
     */
    override fun toString(): String {
        return  type
    }
}
