/*
 * Declares a care-plan view for a list and a symptom model, and a presenter to get the plan, get
 * symptoms and update them.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.CarePlanModel
import com.obrira.android.model.CarePlanSymptomModel

import java.util.ArrayList

interface CarePlanContract {

    interface AppointmentView : BaseView {

        fun setCarePlanAdapter(arrayList: ArrayList<CarePlanModel>)

        fun setSymptomsAdapter(data: CarePlanSymptomModel)
    }

    interface Presenter {

        fun callGetCarePlan()

        fun callGetSymptoms(date: String, ampm: String)

        /**
         * Takes the same date and ampm strings as callGetSymptoms, plus an item id and the care
         * plans as a JSON string.
         */
        fun callUpdateSymptoms(itemId: String, jsonCarePlans: String, date: String, ampm: String)
    }
}
