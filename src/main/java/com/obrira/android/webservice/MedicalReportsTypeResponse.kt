/*
 * Holds a decoded server reply whose "Data" array becomes a list of MedicalReportsTypeModel
 * entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.MedicalReportsTypeModel

/**
 * Gson fills fields by the SerializedName keys, so "Status" lands in isSuccess despite the
 * differing names.
 */
data class MedicalReportsTypeResponse (
        @SerializedName("Message")
        val message: String? = "",
        @SerializedName("Status")
        val isSuccess: Boolean? = false,
        @SerializedName("Data")
        val model: ArrayList<MedicalReportsTypeModel>)
