/*
 * Declares a medication view for lists, deletion and name lookups, and a presenter with four
 * Unit-returning requests.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.MedicationModel
import com.obrira.android.model.MedicationNameData

import java.util.ArrayList

interface MedicationContract {

    interface MedicationView : BaseView {

        fun setMedicationAdapter(arrayList: ArrayList<MedicationModel>)

        fun onDeleteMedication(position: Int, message: String?)

        fun onLoadMedicationName(medicationData: ArrayList<MedicationNameData>)
    }

    interface Presenter {

        /**
         * Takes a name string, which the view's onLoadMedicationName callback can answer with a
         * MedicationNameData list.
         */
        fun callMedicationNames(name: String)

        fun callMedicationWS()

        /**
         * One method serves both add and update, chosen by isUpdate.
         */
        fun callAddOrUpdateMedicationWS(id: Int, name: String, dose: String, frequency: String, isUpdate: Boolean)

        /**
         * The position is carried alongside the id, matching the position in onDeleteMedication.
         */
        fun callDeleteMedicationWS(id: Int, position: Int)
    }
}
