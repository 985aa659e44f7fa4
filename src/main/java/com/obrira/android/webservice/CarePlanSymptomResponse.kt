/*
 * Gson maps Message, Status and Data onto this reply, and Data here is a single symptom object
 * rather than a list.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.CarePlanSymptomModel

data class CarePlanSymptomResponse(
    @SerializedName("Message")
    val message: String? = "",

    @SerializedName("Status")
    val isSuccess: Boolean? = false,

    @SerializedName("Data")
    val data: CarePlanSymptomModel)
