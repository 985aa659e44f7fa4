/*
 * Declares a view for a nullable message and a presenter with start and end calls.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView

interface VideoTimeContract {

    interface VideoTimeView : BaseView {

        fun onVideoTime(message: String?)
    }

    interface Presenter {

        /**
         * Both calls take an appointment id and the current date-time as Strings.
         */
        fun callVideoStartTime(appointmentId: String, currentDateTime: String)

        fun callVideoEndTime(appointmentId: String, currentDateTime: String)
    }
}
