/*
 * Declares a view for a MedicalReportsModel list or a MedicalReportsImageModel list, and a
 * presenter to get all lab reports or one by id.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView
import com.obrira.android.model.MedicalReportsImageModel
import com.obrira.android.model.MedicalReportsModel

import java.util.ArrayList

interface MedicalReportsContract {

    interface AddMemberView : BaseView {

        fun onLabReportsGet(list: java.util.ArrayList<MedicalReportsModel>)

        fun onLabReportGetById(list: ArrayList<MedicalReportsImageModel>)
    }

    interface Presenter {

        fun callGetLabReports()

        /**
         * The report id is passed as a String.
         */
        fun callGetLabReportById(labReportId: String)
    }
}
