/*
 * Declares a view that takes a nullable message or a list of MedicalReportsTypeModel, and a
 * presenter that submits a report or asks for the types.
 */
package com.obrira.android.contract

import android.content.Intent

import com.obrira.android.base.BaseView
import com.obrira.android.model.MedicalReportsTypeModel

import java.util.ArrayList

interface AddMedicalReportContract {

    interface AddMemberView : BaseView {

        fun onAdded(message: String?)

        fun onTypesGet(list: java.util.ArrayList<MedicalReportsTypeModel>)
    }

    interface Presenter {

        /**
         * Attachments arrive as a list of Intent objects, not as files or URIs.
         */
        fun callAddMedocalReport(type: String, comments: String, list: ArrayList<Intent>)

        fun callGetTypes()
    }
}
