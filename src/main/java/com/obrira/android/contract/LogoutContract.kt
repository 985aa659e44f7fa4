/*
 * Declares a view for a nullable logout message and a presenter with one request.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView

interface LogoutContract {

    interface logoutView : BaseView {

        fun onLogout(message: String?)
    }

    interface Presenter {

        fun callLogout()
    }
}
