/*
 * Declares a view that takes an InsuranceModel list and a presenter to get or delete insurance.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.InsuranceModel

import java.util.ArrayList

interface InsuranceContract {

    interface MembershipView : BaseView {

        fun setAdapter(arrayList: ArrayList<InsuranceModel>)
    }

    interface Presenter {

        fun callGetInsurance()

        /**
         * Takes no id.
         */
        fun callDeleteInsurance()
    }
}
