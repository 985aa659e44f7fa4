/*
 * Holds the user object Gson reads from the JSON key "User".
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class UserData (
    @SerializedName("User")
    val userData : UserModel? = null
)
