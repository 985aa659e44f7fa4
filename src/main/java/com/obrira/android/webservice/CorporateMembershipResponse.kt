/*
 * Maps a JSON reply whose "Message", "Status" and "Data" keys fill the message text, the success
 * flag and a CorporateMembershipsModel list.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.CorporateMembershipsModel

/**
 * Unlike message and isSuccess, the list has no default value.
 */
data class CorporateMembershipResponse(@SerializedName("Message") val message : String? = "",
                                @SerializedName("Status") val isSuccess : Boolean? = false,
                                @SerializedName("Data") val conversationModel : ArrayList<CorporateMembershipsModel>)
