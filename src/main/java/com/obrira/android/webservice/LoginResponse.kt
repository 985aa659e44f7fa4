/*
 * Gson reads a login reply here, mapping its Message, Status and Data keys; Data holds a nested
 * SignInParentModel.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.SignInParentModel

data class LoginResponse(
    @SerializedName("Message")
    val message: String? = "",
    @SerializedName("Status")
    val isSuccess: Boolean? = false,
    @SerializedName("Data")
    val signInParentModel: SignInParentModel?=null
)
