/*
 * Declares a view for a video token and a presenter that requests it.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView

interface NotificationContract {

    interface AppointmentView : BaseView {

        fun onGetVideoToken(data: String?, appointmentId: String?, gpName: String?)
    }

    interface Presenter {

        /**
         * Both arguments are non-null here, unlike AppointmentContract's version of the same call.
         */
        fun callVideoTokenWs(appointmentId: String, gpName: String)
    }
}
