/*
 * Gson maps the JSON keys Message, Status and Data onto this reply, reading Data as a list of care
 * plan entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.CarePlanModel
import java.util.ArrayList

data class CarePlanResponse(
    @SerializedName("Message")
    val message: String? = "",

    @SerializedName("Status")
    val isSuccess: Boolean? = false,

    @SerializedName("Data")
    val data: ArrayList<CarePlanModel>)
