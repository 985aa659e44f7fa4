/*
 * Holds a decoded server reply whose "Data" array becomes a list of MessagesModel entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.MessagesModel

/**
 * The JSON keys are capitalized, while the Kotlin properties follow SerializedName mappings.
 */
data class MessagesResponse(
        @SerializedName("Message")
        val message: String? = "",
        @SerializedName("Status")
        val isSuccess: Boolean? = false,
        @SerializedName("Data")
        val messagesModel: ArrayList<MessagesModel>
)
