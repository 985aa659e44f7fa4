/*
 * Declares a sign-up view with three callbacks and a presenter with four Unit-returning requests.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.SurgeryData

import java.util.ArrayList

interface SignUpContract {

    interface SignUpView : BaseView {

        fun openHomeScreen()

        fun onForgotPass(message: String?)

        fun onSurgeryLoad(surgeryData: ArrayList<SurgeryData>)
    }

    interface Presenter {

        /**
         * Takes only the password.
         */
        fun callRegistrationWS(password: String)

        fun callForgotPassword(email: String)

        /**
         * Takes an fbPhoto string on top of the four arguments of SignInContract's callFBLoginWS.
         */
        fun callFBLoginWS(fbEmail: String, fbFirstName: String, fbLastName: String, fbId: String, fbPhoto: String)

        fun callSurgeryWS(data: String)
    }
}
