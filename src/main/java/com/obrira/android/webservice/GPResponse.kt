/*
 * Maps a JSON reply of message text, success flag and a nullable GPModel list, gpList, that
 * defaults to null.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.GPModel

data class GPResponse(
    @SerializedName("Message") val message : String? = "",
    @SerializedName("Status") val isSuccess : Boolean? = false,
    @SerializedName("Data") val gpList : ArrayList<GPModel>? = null)
