/*
 * Declares an appointment view and a presenter for listing, deleting, getting a video token and
 * charging a payment.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.AppointmentModel
import com.obrira.android.model.AppointmentParentModel

import java.util.ArrayList

interface AppointmentContract {

    interface AppointmentView : BaseView {

        fun setUpData(model: AppointmentParentModel)

        fun setFutureAdapter(arrayList: ArrayList<AppointmentModel>)

        fun setPastAdapter(arrayList: ArrayList<AppointmentModel>)

        fun onDeleteAppointment(position: Int, message: String?)

        /**
         * All three arguments are nullable, matching the nullable appointmentId and gpName taken
         * by callVideoTokenWs.
         */
        fun onGetVideoToken(data: String?, appointmentId: String?, gpName: String?)

        fun onPaymentCharged(message: String)
    }

    interface Presenter {

        fun callAppointmentWS()

        fun callDeleteAppointmentWs(id: String, position: Int)

        fun callVideoTokenWs(appointmentId: String?, gpName: String?)

        /**
         * The amount is passed as a String, not as a numeric type.
         */
        fun callChargePayment(id: String, token: String, amount: String)
    }
}
