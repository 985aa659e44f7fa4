/*
 * Gson maps the reply's "Message" text, its "Status" flag as isSuccess and its "Data" array into a
 * list of SubscriptionModel.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.SubscriptionModel
import java.util.ArrayList

/**
 * Unlike message and isSuccess, the list parameter has no default.
 */
data class SubscriptionResponse(
    @SerializedName(value = "Message")
    val message: String? = "",
    @SerializedName(value = "Status")
    val isSuccess: Boolean? = false,
    @SerializedName(value = "Data")
    val subscriptionModel: ArrayList<SubscriptionModel>,
)
