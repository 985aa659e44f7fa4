/*
 * Holds "token" plus a nested "User" object, exposed here as userData rather than userModel.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class SignUpModel(
    @SerializedName("token")
    val token: String? = "",
    @SerializedName("User")
    val userData: UserModel? = null
)
