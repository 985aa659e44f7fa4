package com.obrira.android.model

/**
 * These names are the JSON keys themselves, with no SerializedName, so renaming a property changes
 * its key.
 */
class MessagesModel  {

    var Id:Int? = null
    var Title:String?=null
    var MessageFromName:String?=null
    var MessageFrom:Int?=null
    var MessageToName:String?=null
    var MessageTo:Int?=null
    var ParentID:Int?=null
    var CreatedDate:String?=null
    var IsThreadClose:Boolean?=null
    var IsReply:Boolean?=null
    var Message:String?=null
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
