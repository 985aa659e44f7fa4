package com.obrira.android.model

import com.google.gson.annotations.SerializedName

/**
 * A property without a SerializedName takes its JSON key from its own name, so renaming it changes
 * its key.
 */
class MessagesModel  {

    @SerializedName("Id")
    var id:Int? = null
    @SerializedName("Title")
    var title:String?=null
    @SerializedName("MessageFromName")
    var messageFromName:String?=null
    @SerializedName("MessageFrom")
    var messageFrom:Int?=null
    var MessageToName:String?=null
    var MessageTo:Int?=null
    var ParentID:Int?=null
    @SerializedName("CreatedDate")
    var createdDate:String?=null
    @SerializedName("IsThreadClose")
    var isThreadClose:Boolean?=null
    @SerializedName("IsReply")
    var isReply:Boolean?=null
    @SerializedName("Message")
    var message:String?=null
    var isRead:Boolean?=null

    var name: String? = null

    /**
     * Never returns null; an unset name gives the text "null".
     */
    fun getNames(): String {
        return name.toString()
    }

    fun setNames(name: String) {
        this.name = name
    }

}
