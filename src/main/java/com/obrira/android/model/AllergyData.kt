/*
 * Allergy record whose fields Gson maps from the capitalized JSON keys named in each
 * SerializedName annotation.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class AllergyData(
        @SerializedName("Id")
        val id : Int = 0,
        @SerializedName("AllergyName")
        val allergyName : String = "",
    @SerializedName("Name")
        val name : String? = "",
        @SerializedName("IsOther")
        val isOther : Boolean? = false,
        @SerializedName("IsPatientSpecific")
        val isPatientSpecific : Boolean = false
){
        /**
         * Any string conversion shows allergyName rather than name, so an empty allergyName prints
         * as blank.
         */
        override fun toString(): String {
                return allergyName
        }
}
