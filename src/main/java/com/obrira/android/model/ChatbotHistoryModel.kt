/*
 * Describes one chatbot history record from JSON: a file path, an id and a creation date; toString
 * gives the path.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class ChatbotHistoryModel(@SerializedName("FilePath") val url: String = "",
                               @SerializedName("Id") val id: Int = 0,
                               @SerializedName("CreatedDate") val date: String = "") {
    override fun toString(): String {
        return url
    }
}
