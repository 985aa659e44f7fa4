/*
 * Declares a view that takes a ConversationsModel list and a presenter with one request that takes
 * no arguments and returns Unit.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.ConversationsModel

import java.util.ArrayList

interface ConversationsContract {

    interface ConversationView : BaseView {

        fun  setConversationAdapter(arrayList:  ArrayList<ConversationsModel>)
    }

    interface Presenter {

        fun callConversations()
    }
}
