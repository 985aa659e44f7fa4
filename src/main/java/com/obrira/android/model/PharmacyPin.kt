package com.obrira.android.model

import com.google.gson.annotations.SerializedName

/**
 * Reply of the Places nearby search and of the geocoder: the places found, nearest first.
 */
data class PharmacyPin(
    @SerializedName("results") val results: List<Result> = emptyList()
)
