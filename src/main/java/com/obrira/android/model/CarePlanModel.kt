/*
 * Carries one care plan parsed by Gson, with three time strings, its vital samples and a selection
 * flag; it supports Java serialization.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor, and JSON that lacks a
 * key leaves that field at its default.
 */
data class CarePlanModel(@SerializedName("Id") val Id: Int = 0,
                         @SerializedName("Name") val Name: String = "",
                         @SerializedName("Description") val Description: String = "",
                         @SerializedName("Frequency") val Frequency: String = "",
                         @SerializedName("Time1") val Time1: String = "",
                         @SerializedName("Time2") val Time2: String = "",
                         @SerializedName("Time3") val Time3: String = "",
                         @SerializedName("VitalSamples") val vitalSamples: ArrayList<VitalSampleModel> = arrayListOf(),
                         @SerializedName("Selected") val Selected: Boolean = false) : Serializable {
    override fun toString(): String {
        return Name
    }
}
