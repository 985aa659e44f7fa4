/*
 * Holds an insurance company's id and its name, which is read from the InsuranceName key.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class InsuranceCompaniesModel(
    @SerializedName("Id")
    val id: Int? = 0,
    @SerializedName("InsuranceName")
    val name: String? = ""
){
    override fun toString(): String {
        // The elvis fallback makes a null name print as empty text instead of "null".
        return name ?: ""
    }
}
