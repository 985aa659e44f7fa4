/*
 * Maps a JSON reply whose "Message", "Status" and "Data" keys fill the message text, the success
 * flag and a CorporatesModel list.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.CorporatesModel

data class CorporatesGetResonse(@SerializedName("Message") val message : String? = "",
                                @SerializedName("Status") val isSuccess : Boolean? = false,
                                @SerializedName("Data") val conversationModel : ArrayList<CorporatesModel>)
