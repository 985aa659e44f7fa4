/*
 * Gson decodes a reply's Message, Status and Data keys into these fields, with Data taken as a
 * list of blog entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.BlogMainData
import java.util.ArrayList

data class BlogResponse(
    @SerializedName("Message")
    val message: String? = "",

    @SerializedName("Status")
    val isSuccess: Boolean? = false,

    @SerializedName("Data")
    val data: ArrayList<BlogMainData>)
