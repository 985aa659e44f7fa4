/*
 * Gson maps an insurance reply's Message, Status and Data keys here; Data is a list of
 * InsuranceModel entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.InsuranceModel

data class InsuranceResponse(
    @SerializedName("Message")
    val message: String? = "",
    @SerializedName("Status")
    val isSuccess: Boolean? = false,
    @SerializedName("Data")
    val conversationModel: ArrayList<InsuranceModel>
)
