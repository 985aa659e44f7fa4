package com.obrira.android.model

/**
 * No Gson annotations here, so JSON keys must match these property names exactly, case included.
 */
class ConversationsModel {

    var Id: Int? = null
    var Message: String? = null
    var CreatedDate: String? = null
    var MessageFrom: Int? = null
    var MessageFromName: String? = null
    var MessageTo: Int? = null
    var MessageToName: String? = null
    var isRead: Boolean? = null
    var IsReply: Boolean? = null
    var IsThreadClose: Boolean? = null
    var ParentID: Int? = null
    var Title: String? = null
    var name: String? = null
    /**
     * Returns the text "null" when name was never set, never a null reference.
     */
    fun getNames():String{
        return name.toString()
    }
    fun setNames(name:String){
        this.name = name
    }
}
