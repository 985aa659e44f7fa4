/*
 * Gson fills this from "Id" and "ReferralTo" keys; toString yields only the ReferralTo text.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class ReferralToModel(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("ReferralTo")
    val ReferralTo: String = "",
) {
    override fun toString(): String {
        return ReferralTo
    }
}
