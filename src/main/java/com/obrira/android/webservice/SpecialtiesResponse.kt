/*
 * Gson maps the reply's "Message" text, its "Status" flag as isSuccess and its "Data" array into
 * gpList, a list of SpecialtiesModel.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.SpecialtiesModel
import java.util.ArrayList

/**
 * With all parameters defaulted, a reply without "Data" leaves gpList null.
 */
data class SpecialtiesResponse(

    @SerializedName(value = "Message")
    val message: String? = "",

    @SerializedName(value = "Status")
    val isSuccess: Boolean? = false,

    @SerializedName(value = "Data")
    val gpList: ArrayList<SpecialtiesModel>? = null

)
