/*
 * Gson maps Message, Status and Data here; Data is a single ProfilePicModel object rather than a
 * list.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.ProfilePicModel

data class ProfilePicResponse(@SerializedName("Message") val message: String? = "",
                              @SerializedName("Status") val isSuccess: Boolean? = false,
                              @SerializedName("Data") val data: ProfilePicModel)
