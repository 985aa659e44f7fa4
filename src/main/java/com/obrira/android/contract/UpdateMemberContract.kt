/*
 * Declares a view for an updated PatientModel and a presenter that submits one.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.PatientModel

interface UpdateMemberContract {

    interface MemberView : BaseView {

        fun onMemberUpdate(userModel: PatientModel, message: String)
    }

    interface Presenter {

        /**
         * Takes a nullable PatientModel, while onMemberUpdate receives a non-null one.
         */
        fun callMemberUpdate(userModel: PatientModel?)
    }
}
