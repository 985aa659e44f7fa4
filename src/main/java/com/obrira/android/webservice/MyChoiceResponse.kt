/*
 * Holds a decoded server reply whose "Data" array becomes MyChoiceModel entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.MyChoiceModel

/**
 * The "Data" list is exposed as messagesModel, even though it holds MyChoiceModel items.
 */
data class MyChoiceResponse(
        @SerializedName("Message")
        val message: String? = "",
        @SerializedName("Status")
        val isSuccess: Boolean? = false,
        @SerializedName("Data")
        val messagesModel: ArrayList<MyChoiceModel>

)
