/*
 * Gson reads a profile reply into this class, mapping its Message, Status and Data keys to these
 * fields.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.UserData

data class GetProfileResponse(
    @SerializedName("Message")
    val message: String? = "",
    @SerializedName("Status")
    val isSuccess: Boolean? = false,
    @SerializedName("Data")
    val userModel: UserData?=null
)
