/*
 * Pairs a corporate insurance id and name parsed from JSON by Gson.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class CorporateInsuranceModel(@SerializedName("Id") val id: Int? = 0, @SerializedName("Name") val name: String? = "")
