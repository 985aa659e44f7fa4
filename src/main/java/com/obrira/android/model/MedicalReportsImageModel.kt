package com.obrira.android.model

import com.google.gson.annotations.SerializedName

data class MedicalReportsImageModel(
    @SerializedName("ImageName")
    val image: String = "0"
) {
    // The parameterless constructor starts with an empty image name, not the "0" default
    constructor() : this("")

    /**
     * Gives the bare ImageName as the string form.
     */
    override fun toString(): String {
        return image
    }
}
