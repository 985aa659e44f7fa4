/*
 * Gson maps a medical-history reply here; unlike the other replies, its Data field is a plain
 * string.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName

data class MedHistoryResponse(
    @SerializedName("Message")
    val message: String? = "",
    @SerializedName("Status")
    val isSuccess: Boolean? = false,
    @SerializedName("Data")
    val data: String? = ""
)
