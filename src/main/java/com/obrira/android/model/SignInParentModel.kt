/*
 * Pairs a nullable "token" string with a nested "User" object parsed as UserModel.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class SignInParentModel(
    @SerializedName("token")
    val token: String? = "",
    @SerializedName("User")
    val userModel: UserModel? = null
)
