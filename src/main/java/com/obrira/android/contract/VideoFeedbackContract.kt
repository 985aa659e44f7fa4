/*
 * Declares a view for a nullable message and a presenter that takes an appointment id, an Int
 * rating and comments.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView

interface VideoFeedbackContract {

    interface VideoTimeView : BaseView {

        fun onFeedback(message: String?)
    }

    interface Presenter {

        fun callVideoFeedbackSend(appointmentId: String, rating: Int, comments: String)
    }
}
