/*
 * Gson fills these fields from the Message, Status and Data keys; Data is a plain string
 * defaulting to empty.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName

data class PostResponse(@SerializedName("Message") val message: String? = "",
                              @SerializedName("Status") val isSuccess: Boolean? = false,
                              @SerializedName("Data") val messagesModel: String? = "")
