/*
 * Declares a view with an onLogout callback and a presenter that uploads a PDF File or sends email
 * fields.
 */
package com.obrira.android.contract

import com.obrira.android.base.BaseView

import java.io.File

interface PdfContract {

    interface logoutView : BaseView {

        /**
         * The message is non-null here, unlike LogoutContract's onLogout.
         */
        fun onLogout(message: String)
    }

    interface Presenter {

        fun callPdfUpload(file: File)

        /**
         * The email fields and data are all plain Strings.
         */
        fun callEmailUpload(emailTo: String, emailCC: String, emailSubject: String, data: String)
    }
}
