/*
 * Maps a JSON reply whose "Message", "Status" and "Data" keys fill the message text, the success
 * flag and a CorporateInsuranceModel list.
 */
package com.obrira.android.webservice

import com.google.gson.annotations.SerializedName
import com.obrira.android.model.CorporateInsuranceModel

/**
 * Only the list lacks a default value, so direct construction must pass it.
 */
data class CorporateInsuranceResponse(@SerializedName("Message") val message : String? = "",
                                @SerializedName("Status") val isSuccess : Boolean? = false,
                                @SerializedName("Data") val conversationModel : ArrayList<CorporateInsuranceModel>)
