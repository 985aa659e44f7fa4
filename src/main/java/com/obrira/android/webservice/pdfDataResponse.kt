/*
 * Gson maps the reply's "Message" text, its "Status" flag as isSuccess and its "Data" object as a
 * pdfDataModel.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.pdfDataModel

/**
 * data has no default, unlike the other two parameters.
 */
data class pdfDataResponse(

    @SerializedName(value = "Message")
    val message: String? = "",

    @SerializedName(value = "Status")
    val isSuccess: Boolean? = false,

    @SerializedName(value = "Data")
    val data: pdfDataModel

)
