/*
 * Gson maps an insurance-company reply's Message, Status and Data keys here, with Data becoming a
 * list of InsuranceCompaniesModel.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.InsuranceCompaniesModel

data class InsuranceCompaiesResponse(
    @SerializedName("Message")
    val message: String? = "",
    @SerializedName("Status")
    val isSuccess: Boolean? = false,
    @SerializedName("Data")
    val conversationModel: ArrayList<InsuranceCompaniesModel>
)
