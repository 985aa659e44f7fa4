/*
 * Declares a view that can set a ChatbotHistoryModel list or call setMia, and a presenter for data
 * and a PDF.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.ChatbotHistoryModel

import java.util.ArrayList

interface ChatbotHistoryContract {

    interface ConversationView : BaseView {

        fun setAdapter(arrayList: ArrayList<ChatbotHistoryModel>)

        /**
         * Takes no arguments.
         */
        fun setMia()
    }

    interface Presenter {

        fun callData()

        fun callGetPdf(reportId: Int)
    }
}
