/*
 * Declares a view for ReferralToModel and RefferalTypeModel lists and a presenter with two
 * argument-less requests.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.ReferralToModel
import com.obrira.android.model.RefferalTypeModel

import java.util.ArrayList

interface ReferralContract {

    interface ChangePassView : BaseView {

        fun onReferralToGet(data: java.util.ArrayList<ReferralToModel>)

        fun onReferralTypeGet(data: java.util.ArrayList<RefferalTypeModel>)

    }

    interface Presenter {

        fun callGetReferralTo()

        fun callGetReferralType()
    }
}
