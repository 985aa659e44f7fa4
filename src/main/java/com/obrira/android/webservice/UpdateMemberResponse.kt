/*
 * Gson maps the reply's "Message" text, its "Status" flag as isSuccess and its "Data" object as a
 * PatientModel.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.PatientModel

/**
 * A reply without "Data" leaves userModel at its null default.
 */
data class UpdateMemberResponse(
    @SerializedName(value = "Message")
    val message: String? = "",
    @SerializedName(value = "Status")
    val isSuccess: Boolean? = false,
    @SerializedName(value = "Data")
    val userModel: PatientModel? = null
)
