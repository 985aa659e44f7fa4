/*
 * Declares a view for a nullable message and a presenter that takes three password strings.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView

interface ChangePasswordContract {

    interface ChangePassView : BaseView {

        fun onPassChanged(message: String?)
    }

    interface Presenter {

        /**
         * The confirmation is passed separately from the new password, not compared here.
         */
        fun callChangePass(oldPass: String, newPass: String, confirmPass: String)
    }
}
