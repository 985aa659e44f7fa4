/*
 * Gson fills this from "Id" and "ReferralType" keys; toString yields only the ReferralType text.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class RefferalTypeModel(
    @SerializedName("Id")
    val id: Int = 0,
    @SerializedName("ReferralType")
    val ReferralType: String = "",
) {
    override fun toString(): String {
        return ReferralType
    }
}
