/*
 * Declares a view that receives a message string and a presenter that submits a member's details;
 * the presenter call returns nothing.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView

interface AddCorporateMembershipContract {

    interface AddMemberView : BaseView {

        fun onAdded(message: String)
    }

    interface Presenter {

        /**
         * relationId is the only nullable argument, so a caller may leave it out, but memberId
         * must always be given.
         */
        fun callAddCorporateMembership(firstName: String, lastname: String, gender: String, dob: String, relationId : Int?, memberId: Int)
    }
}
