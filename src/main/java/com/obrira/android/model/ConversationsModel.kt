/*
 * Holds one conversation message whose nullable fields Gson fills from JSON; any key absent from
 * the JSON stays null.
 */
package com.obrira.android.model

import com.google.gson.annotations.SerializedName

/**
 * A property without a SerializedName takes its JSON key from its own name, case included.
 */
class ConversationsModel {

    @SerializedName("Id")
    var id: Int? = null
    var Message: String? = null
    @SerializedName("CreatedDate")
    var createdDate: String? = null
    var MessageFrom: Int? = null
    @SerializedName("MessageFromName")
    var messageFromName: String? = null
    var MessageTo: Int? = null
    var MessageToName: String? = null
    /**
     * Its backing field is named isRead, so Gson reads the key isRead, not a capitalized one.
     */
    var isRead: Boolean? = null
    var IsReply: Boolean? = null
    var IsThreadClose: Boolean? = null
    var ParentID: Int? = null
    @SerializedName("Title")
    var title: String? = null
    var name: String? = null
    /**
     * Kotlin's toString on a null name gives the text null, never a null reference.
     */
    fun getNames():String{
        return name.toString()
    }
    fun setNames(name:String){
        this.name = name
    }
}
