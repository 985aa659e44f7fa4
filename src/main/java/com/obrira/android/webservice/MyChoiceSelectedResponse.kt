/*
 * Holds a decoded server reply whose "Data" array becomes a list of MyChoiceSelectedModel entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.MyChoiceSelectedModel

/**
 * As in MyChoiceResponse, the list property is named messagesModel and isSuccess reads "Status".
 */
data class MyChoiceSelectedResponse(
        @SerializedName("Message")
        val message: String? = "",
        @SerializedName("Status")
        val isSuccess: Boolean? = false,
        @SerializedName("Data")
        val messagesModel: ArrayList<MyChoiceSelectedModel>

)
