/*
 * Maps a JSON reply whose "Message", "Status" and "Data" keys fill the message text, the success
 * flag and a ConversationsModel list.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.ConversationsModel

data class ConversationResponse(@SerializedName("Message") val message : String? = "",
                                @SerializedName("Status") val isSuccess : Boolean? = false,
                                @SerializedName("Data") val conversationModel : ArrayList<ConversationsModel>)
