/*
 * Wraps one html string read from JSON, and toString returns it as is.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class pdfDataModel(
    @SerializedName("html") val html:String = ""
){
    override fun toString(): String {
        return html
    }
}
