/*
 * Gson maps Message, Status and Data here; Data is a list of MessagesModel entries, declared
 * non-null and without a default.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.MessagesModel

data class SendMessagesResponse(@SerializedName("Message") val message: String? = "",
                                @SerializedName("Status") val isSuccess: Boolean? = false,
                                @SerializedName("Data") val messagesModel: ArrayList<MessagesModel>)
