/*
 * Gson maps Message, Status and Data here; Data holds a list of RelationData entries, exposed as
 * pharmaciesData.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.RelationData

data class RelationResponse(@SerializedName("Message") val message: String? = "",
                            @SerializedName("Status") val isSuccess: Boolean? = false,
                            @SerializedName("Data") val pharmaciesData: ArrayList<RelationData>? = null)
