/*
 * Declares a profile view with six callbacks and a presenter with six Unit-returning requests for
 * the profile, its update, surgeries, document upload, insurance companies and the profile
 * picture.
 */
package com.obrira.android.contract

import android.net.Uri

import com.obrira.android.base.BaseView
import com.obrira.android.model.InsuranceCompaniesModel
import com.obrira.android.model.ProfilePicModel
import com.obrira.android.model.SurgeryData
import com.obrira.android.model.UserModel

import java.util.ArrayList

interface ProfileContract {

    interface ProfileView : BaseView {

        /**
         * Both arguments are nullable, as in onProfileUpdate.
         */
        fun onProfileGet(userModel: UserModel?, message: String?)

        fun onProfileUpdate(userModel: UserModel?, message: String?)

        fun onSurgeryLoad(surgeryData: ArrayList<SurgeryData>)

        /**
         * outOfTypes is an Int passed along with the nullable UserModel.
         */
        fun onProfileDocUpload(userModel: UserModel?, outOfTypes: Int)

        fun setInsuranceList(data : ArrayList<InsuranceCompaniesModel>)

        fun setProfilePic(data: ProfilePicModel)
    }

    interface Presenter {

        fun callProfileGetWS()

        fun callProfileUpdate(userModel: UserModel)

        fun callSurgeryWS(data: String)

        /**
         * Takes an android.net.Uri and an Int type.
         */
        fun callProfileDocUpload(uri: Uri, type: Int)

        fun callInsuraceCompaniesList()

        /**
         * SignInContract's presenter declares the same method with the same argument.
         */
        fun callGetProfileBase(data: String)
    }
}
