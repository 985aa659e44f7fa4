/*
 * Maps a JSON reply of message text, success flag and an optional list of DateSlotModel entries.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.DateSlotModel

/**
 * Every field is nullable, and arrayList defaults to null rather than an empty list.
 */
data class DateSlotResponse(@SerializedName("Message") val message : String? = "",
                            @SerializedName("Status") val isSuccess : Boolean? = false,
                            @SerializedName("Data") val arrayList : ArrayList<DateSlotModel>? = null)
