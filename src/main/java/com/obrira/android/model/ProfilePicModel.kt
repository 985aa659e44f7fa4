/*
 * Wraps the "ProfilePicURL" JSON value, and toString returns that string unchanged.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class ProfilePicModel (
    @SerializedName(value = "ProfilePicURL") val base64           : String    = ""
){
    override fun toString(): String {
        return base64
    }
}
