/*
 * Gson maps the reply's "Message" text, its "Status" flag as isSuccess and its "Data" object as a
 * SignUpModel.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.SignUpModel

/**
 * Every parameter has a default, so keys absent from the JSON keep "", false or null.
 */
data class SignUpResponse(
    @SerializedName(value = "Message")
    val message: String? = "",
    @SerializedName(value = "Status")
    val isSuccess: Boolean? = false,
    @SerializedName(value = "Data")
    val signUpModel: SignUpModel? = null
)
