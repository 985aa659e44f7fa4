package com.obrira.android.model

import com.google.gson.annotations.SerializedName

/**
 * One place of a PharmacyPin reply: its name, its address (vicinity) and where it lies.
 */
data class Result(
    @SerializedName("name") val name: String?,
    @SerializedName("vicinity") val vicinity: String,
    @SerializedName("geometry") val geometry: Geometry
) {
    data class Geometry(@SerializedName("location") val location: Location)

    data class Location(@SerializedName("lat") val lat: Double, @SerializedName("lng") val lng: Double)
}
