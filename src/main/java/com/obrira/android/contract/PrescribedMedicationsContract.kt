/*
 * Declares a view that takes a PrescribedMedicationsModel list and a presenter with one request
 * taking no arguments.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.PrescribedMedicationsModel

import java.util.ArrayList

interface PrescribedMedicationsContract {

    interface MedicationView : BaseView {

        fun setAdapter(arrayList: ArrayList<PrescribedMedicationsModel>)
    }

    interface Presenter {

        fun callPrescribedMedications()
    }
}
