/*
 * Declares a patient-list view with five callbacks and a presenter with five Unit-returning
 * requests for patients, deletion, profile, switching user and appointments.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.AppointmentModel
import com.obrira.android.model.PatientModel
import com.obrira.android.model.UserModel

import java.util.ArrayList

interface PatientListContract {

    interface MemberView : BaseView {

        fun setPatientAdapter(arrayList: ArrayList<PatientModel>)

        fun onDeletePatient(position: Int, message: String?)

        /**
         * Both arguments are nullable.
         */
        fun onProfileGet(userModel: UserModel?, message: String?)

        fun onSwitchUser()

        fun setFutureAdapter(arrayList: ArrayList<AppointmentModel>)
    }

    interface Presenter {

        fun callGetPatientListWS()

        /**
         * The patient id is a String, while callSwithUser takes an Int id.
         */
        fun callDeletePatientWS(id: String, position: Int)

        fun callProfileGetWS()

        fun callSwithUser(id: Int)

        fun callAppointmentWS()
    }
}
