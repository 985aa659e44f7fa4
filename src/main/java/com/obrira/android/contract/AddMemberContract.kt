/*
 * Declares a view for a nullable message and a nullable RelationData list, and a presenter whose
 * two requests return nothing.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.RelationData

import java.util.ArrayList

interface AddMemberContract {

    interface AddMemberView : BaseView {

        fun onAddedMember(message: String?)

        fun onRelationLoad(relationData: ArrayList<RelationData>?)
    }

    interface Presenter {

        /**
         * relationId is nullable, so it may be omitted; memberId is a plain Int and is always
         * required.
         */
        fun callAddMember(firstName: String, lastname: String, gender: String, dob: String, relationId : Int?, memberId: Int)

        fun callRelationship()
    }
}
