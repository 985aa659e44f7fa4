/*
 * Gson fills these fields from the JSON keys Message, Status and Data, where Data is one
 * appointment parent object, not a list.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.AppointmentParentModel

data class AppointmentResponse(
    @SerializedName("Message")
    val message: String? = "",

    @SerializedName("Status")
    val isSuccess: Boolean? = false,

    @SerializedName("Data")
    val appointmentParentModel: AppointmentParentModel? = null
)
