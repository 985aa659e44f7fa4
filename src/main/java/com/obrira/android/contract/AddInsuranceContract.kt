/*
 * Pairs a view with two callbacks, one for a nullable message and one for a nullable
 * CorporateInsuranceModel list, with a presenter whose two requests both return Unit.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.CorporateInsuranceModel

import java.util.ArrayList

interface AddInsuranceContract {

    interface AddMemberView : BaseView {

        fun onAddedInsurance(message: String?)

        fun onCorporatesLoaded(relationData: ArrayList<CorporateInsuranceModel>?)
    }

    interface Presenter {

        /**
         * selected_id is the only Int here; the membership id, postcode and date of birth all
         * travel as Strings.
         */
        fun callAddInsurance(selected_id: Int, selected_company: String, membership_id: String, firstName: String, lastname: String, postcode: String, dob: String)

        fun callLoadCorporates()
    }
}
