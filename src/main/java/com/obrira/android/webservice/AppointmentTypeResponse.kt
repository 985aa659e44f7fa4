/*
 * Gson reads the JSON keys Message, Status and Data into this reply; Data is a nullable list of
 * appointment types that defaults to null.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.AppointmentTypeModel
import java.util.ArrayList

data class AppointmentTypeResponse(
    @SerializedName("Message")
    val message: String? = "",

    @SerializedName("Status")
    val isSuccess: Boolean? = false,

    @SerializedName("Data")
    val appointmentTypeList: ArrayList<AppointmentTypeModel>? = null
)
