/*
 * Gson maps the reply's "Message" text, its "Status" flag as isSuccess and its "Data" value as one
 * plain string.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName

data class VideoTimeResponse(
    @SerializedName(value = "Message")
    val message: String? = "",
    @SerializedName(value = "Status")
    val isSuccess: Boolean? = false,
    @SerializedName(value = "Data")
    val data: String? = ""
)
