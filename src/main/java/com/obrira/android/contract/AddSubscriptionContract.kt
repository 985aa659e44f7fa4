/*
 * Declares a view that gets a nullable message and a presenter taking an Int id and a String
 * token.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView

interface AddSubscriptionContract {

    interface AddMemberView : BaseView {

        fun onAddedSubscription(message: String?)
    }

    interface Presenter {

        fun callAddSubscription(id: Int, token: String)
    }
}
