/*
 * Declares a view that takes a MessagesModel list and a PreferenceHelper, and a presenter that
 * takes an Int id.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.MessagesModel
import com.obrira.android.utils.PreferenceHelper

import java.util.ArrayList

interface MessagesContract {

    interface MessagesView : BaseView {

        /**
         * Passes the PreferenceHelper in together with the list.
         */
        fun setMessagesAdapter(arrayList: ArrayList<MessagesModel>, pref: PreferenceHelper)
    }

    interface Presenter {

        fun callMessageDetails(id: Int)
    }
}
