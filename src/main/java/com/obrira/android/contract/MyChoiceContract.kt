/*
 * Declares a view for two lists and a done signal, and a presenter to get the choices, get my
 * choices and update my choices.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.MyChoiceModel
import com.obrira.android.model.MyChoiceSelectedModel

import java.util.ArrayList

interface MyChoiceContract {

    interface MessagesView : BaseView {

        fun setChoicesAdapter(arrayList: ArrayList<MyChoiceModel>)

        fun setMyChoicesAdapter(arrayList : ArrayList<MyChoiceSelectedModel>)

        /**
         * Takes no arguments.
         */
        fun setDone()
    }

    interface Presenter {

        fun callGetChoiceList()

        fun callGetMyChoiceList()

        /**
         * Takes the same MyChoiceSelectedModel list type that setMyChoicesAdapter receives.
         */
        fun callUpdateMyChoiceList(myChoiceData: ArrayList<MyChoiceSelectedModel>)
    }
}
