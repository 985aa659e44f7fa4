/*
 * Declares a view for a nullable message and a presenter that sends a message.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView

interface SendMessageContract {

    interface SendMessageView : BaseView {

        fun onSendMesssage(message: String?)
    }

    interface Presenter {

        /**
         * Files are passed as one String, with two flags, isReply and isThreadClose.
         */
        fun callSendMessage(message: String, parentId: Int, senderId: Int, subject: String, files: String, isReply: Boolean, isThreadClose: Boolean)
    }
}
