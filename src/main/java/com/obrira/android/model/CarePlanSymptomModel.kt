/*
 * Holds one symptom entry of a care plan, mapped from JSON by Gson and Java-serializable.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CarePlanSymptomModel(@SerializedName("Id") val id: Int = 0,
                                @SerializedName("SymptomString") val symptomString: String = "",
                                @SerializedName("SymptomDate") val SymptomDate: String = "",
                                @SerializedName("AMPM") val AMPM: String = "") : Serializable {
    /**
     * toString yields only the AMPM text, not the symptom string or date.
     */
    override fun toString(): String {
        return AMPM
    }
}
