/*
 * Wraps one chosen disease id read from the DiseaseId key.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class MyChoiceSelectedModel(
    @SerializedName("DiseaseId")
    val id  :     Int = 0
){
    /**
     * Returns the id as text, so 7 becomes "7".
     */
    override fun toString(): String {
        return  id.toString()
    }
}
