/*
 * Declares a sign-in view with three callbacks and a presenter with five requests for login,
 * social login, profile and history.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.MedicalHistoryModel

import java.util.ArrayList

interface SignInContract {

    interface SignInView : BaseView {

        fun openHomeScreen()

        fun onSaveHistory(message: String)

        fun onLoadHistory(data: ArrayList<MedicalHistoryModel>)
    }

    interface Presenter {

        /**
         * Email and password are both plain Strings.
         */
        fun callLoginWS(email: String, pass: String)

        fun callFBLoginWS(fbEmail: String, fbFirstName: String, fbLastName: String, fbId: String)

        fun callGetProfileBase(data: String)

        fun callGetHistory()

        /**
         * Takes the history as one String.
         */
        fun callSaveHistory(data: String)
    }
}
