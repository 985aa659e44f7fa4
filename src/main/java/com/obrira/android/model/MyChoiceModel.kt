/*
 * Holds one disease, an Id and a DiseaseName read from JSON.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class MyChoiceModel(
    @SerializedName("Id")
    val id  :     Int = 0,
    @SerializedName("DiseaseName")
    val diseaseName  :     String = ""
){
    /**
     * Text form is the disease name alone.
     */
    override fun toString(): String {
        return  diseaseName
    }
}
