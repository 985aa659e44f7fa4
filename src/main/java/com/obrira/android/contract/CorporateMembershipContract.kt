/*
 * Declares a membership view with three callbacks for memberships, a message and corporates, and a
 * presenter with three matching Unit-returning requests.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.CorporateMembershipsModel
import com.obrira.android.model.CorporatesModel

import java.util.ArrayList

interface CorporateMembershipContract {

    interface MembershipView : BaseView {

        fun setAdapter(arrayList: ArrayList<CorporateMembershipsModel>)

        fun onAdded(message: String)

        fun setCorporates(arrayList: ArrayList<CorporatesModel>)
    }

    interface Presenter {

        fun callGetMemberships()

        /**
         * Unlike AddCorporateMembershipContract's call, this one takes no relationId or memberId.
         */
        fun callAddCorporateMembership(firstName: String, lastname: String, gender: String, dob: String)

        fun callGetCorporates()
    }
}
