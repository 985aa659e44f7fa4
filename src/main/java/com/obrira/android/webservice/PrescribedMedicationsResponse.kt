/*
 * Gson maps the Message, Status and Data keys here; Data lists PrescribedMedicationsModel entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.PrescribedMedicationsModel

/**
 * Every parameter has a default, so keys absent from the JSON keep those defaults.
 */
data class PrescribedMedicationsResponse(@SerializedName("Message") val message: String? = "",
                                         @SerializedName("Status") val isSuccess: Boolean? = false,
                                         @SerializedName("Data") val data: ArrayList<PrescribedMedicationsModel>? = null)
