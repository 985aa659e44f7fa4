/*
 * Gson maps a reply's JSON keys Message, Status and Data onto these fields, and Data arrives as a
 * list of allergy entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.AllergyData
import java.util.ArrayList

data class AllergyResponse(
    @SerializedName("Message")
    val message: String? = "",

    @SerializedName("Status")
    val isSuccess: Boolean? = false,

    @SerializedName("Data")
    val allergyData: ArrayList<AllergyData>)
