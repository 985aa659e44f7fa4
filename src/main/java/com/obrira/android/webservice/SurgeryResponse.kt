/*
 * Gson maps the reply's "Message" text, its "Status" flag as isSuccess and its "Data" array into a
 * list of SurgeryData.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.SurgeryData
import java.util.ArrayList

/**
 * surgeryData is the only parameter given no default.
 */
data class SurgeryResponse (
    @SerializedName(value = "Message")
    val message: String? = "",
    @SerializedName(value = "Status")
    val isSuccess: Boolean? = false,
    @SerializedName(value = "Data")
    val surgeryData: ArrayList<SurgeryData>
)
