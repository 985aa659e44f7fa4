/*
 * Groups AppointmentModel records from the JSON arrays Future and Past.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Either list is null when its JSON key is absent or null.
 */
data class AppointmentParentModel(
    @SerializedName("Future")
    val futureAppointmentList: ArrayList<AppointmentModel>? = null,
    @SerializedName("Past")
    val historyAppointmentList: ArrayList<AppointmentModel>? = null,
)
