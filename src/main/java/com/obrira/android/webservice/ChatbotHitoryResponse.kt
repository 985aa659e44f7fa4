/*
 * Gson decodes Message, Status and Data into this reply, and the Status flag lands in isSuccess
 * while Data holds chatbot history entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.ChatbotHistoryModel
import java.util.ArrayList

data class ChatbotHitoryResponse(
    @SerializedName("Message")
    val message: String? = "",

    @SerializedName("Status")
    val isSuccess: Boolean? = false,

    @SerializedName("Data")
    val conversationModel: ArrayList<ChatbotHistoryModel>
)
