/*
 * Declares an allergy view with four callbacks and a presenter with four Unit-returning requests,
 * covering listing, deletion, a global list, and add-or-update.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.AllergyData

import java.util.ArrayList

interface AllergyContract {

    interface AllergyView : BaseView {

        fun onAllergyLoad(allergyData: ArrayList<AllergyData>)

        /**
         * The position argument lets a caller pass the list index on to the delete request and get
         * it back here.
         */
        fun onDeleteAllergy(position: Int, message: String?)

        /**
         * Hands back the isEdit flag and the AllergyData model along with the list.
         */
        fun onGlobalAllergyLoad(allergyData: ArrayList<AllergyData>, isEdit: Int, model: AllergyData)

        fun onAddUpdateAllergy()
    }

    interface Presenter {

        fun callAllergyWS()

        fun callDeleteAllergyWS(id: Int, position: Int)

        fun callGlobalAllergyWS(model: AllergyData, isEdit: Int)

        /**
         * isOther is a Boolean; type and id are Ints.
         */
        fun callAddOrUpdateAllergyWS(detail: String, type: Int, id: Int, isOther: Boolean)
    }
}
