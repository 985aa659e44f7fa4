/*
 * Holds id, a nullable name and the "Payment" amount as a Double defaulting to 0.0.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class SubscriptionModel(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("Name")
    val name: String? = "",
    @SerializedName("Payment")
    val payment: Double = 0.0
)
