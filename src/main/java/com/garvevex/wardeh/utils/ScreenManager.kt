/*
 * Opens the app's screens by building an explicit Intent from the caller's context to a target
 * activity class and starting it at once. The Class parameter of each method is typed to a single
 * activity, so a method cannot be pointed at another screen. Most methods attach no data. A few
 * attach extras under fixed string keys, and the receiving activity must read each one with the
 * same key and a getter of the matching type. No FLAG_ACTIVITY_NEW_TASK is added, and Android
 * requires that flag when an activity is started from a non-Activity context, so callers should
 * pass an Activity.
 */
package com.garvevex.wardeh.utils

import android.content.Context
import android.content.Intent

import com.obrira.android.activity.AddCorporateMembershipActivity
import com.obrira.android.activity.AddMemberActivity
import com.obrira.android.activity.AllergyActivity
import com.obrira.android.activity.BillingHistory
import com.obrira.android.activity.ChangePasswordActivity
import com.obrira.android.activity.ViewBlogActivity
import com.obrira.android.activity.ForgotPasswordActivity
import com.obrira.android.activity.MedicalHistoryActivity
import com.obrira.android.activity.MedicationActivity
import com.obrira.android.activity.MessagesActivity
import com.obrira.android.activity.MiaActivity
import com.obrira.android.activity.NewAppointmentActivity
import com.obrira.android.activity.PaymentActivity
import com.obrira.android.activity.PharmaciesActivity
import com.obrira.android.activity.PharmaciesMapActivity
import com.obrira.android.activity.ProfileActivity
import com.obrira.android.activity.ProfileDocActivity
import com.obrira.android.activity.SignInActivity
import com.obrira.android.activity.SignUpActivity
import com.obrira.android.activity.ViewMemberActivity
import com.obrira.android.home.HomeActivity
import com.obrira.android.model.PatientModel
import com.obrira.android.videocall.VideoActivity

/**
 * Holds no fields, so one instance can serve any number of navigation calls.
 */
class ScreenManager {
    fun openSignUpScreen(from: Context, to: Class<SignUpActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }

    fun openSignInScreen(from: Context, to: Class<SignInActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }

    fun openForgotPassScreen(from: Context, to: Class<ForgotPasswordActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }

    fun openHomeScreen(from: Context, to: Class<HomeActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }

    fun openAllergyScreen(from: Context, to: Class<AllergyActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }

    fun openPharmaciesScreen(from: Context, to: Class<PharmaciesActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }


    fun openMedicalHistoryScreen(from: Context, to: Class<MedicalHistoryActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }

    fun openMedicationScreen(from: Context, to: Class<MedicationActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }

    fun openNewAppointmentScreen(from: Context, to: Class<NewAppointmentActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }

    fun openBillingHistory(from: Context, to: Class<BillingHistory>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }


    /**
     * Latitude and longitude are stored as strings, so the map screen must read pLat and pLong
     * with getStringExtra and parse them itself; a null name is still stored under pName.
     */
    fun openMapScreen(from: Context, to: Class<PharmaciesMapActivity>, name: String?, latitude: String, longitude: String) {
        val intent = Intent(from, to)
        intent.putExtra("pName", name)
        intent.putExtra("pLat", latitude)
        intent.putExtra("pLong", longitude)
        from.startActivity(intent)
    }


    /**
     * Any of the three values may be null. The appointment id is stored under roomId, and the
     * receiver sees a missing value there as a null string.
     */
    fun openVideoCallScreen(from: Context, to: Class<VideoActivity>, data: String?, appointmentId: String?, gpName: String?) {
        val intent = Intent(from, to)
        intent.putExtra("token", data)
        intent.putExtra("roomId", appointmentId)
        intent.putExtra("gpname", gpName)

        from.startActivity(intent)
    }


    fun openProDocScreen(from: Context, to: Class<ProfileDocActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }



    fun openAddMembersScreen(from: Context, to: Class<AddMemberActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }


    fun openMiaScreen(from: Context, to: Class<MiaActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }



    /**
     * The model is stored under data through the Serializable or Parcelable putExtra overload it
     * matches, and ViewMemberActivity must read it back the same way.
     */
    fun openViewMemberScreen(from: Context, to: Class<ViewMemberActivity>, model: PatientModel) {
        val intent = Intent(from, to)
        intent.putExtra("data", model)
        from.startActivity(intent)
    }




    /**
     * The id is stored as an Int, so the messages screen must read it with getIntExtra and supply
     * its own default.
     */
    fun openMessagesScreen(from: Context, to: Class<MessagesActivity>, id: Int) {
        val intent = Intent(from, to)
        intent.putExtra("id", id)
        from.startActivity(intent)
    }





    fun openChangePasswordScreen(from: Context, to: Class<ChangePasswordActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }


    fun openAddCorporateMembershipActivity(from: Context, to: Class<AddCorporateMembershipActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }



    fun openProfileScreen(from: Context, to: Class<ProfileActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }


    fun openPaymentScreen(from: Context, to: Class<PaymentActivity>) {
        val intent = Intent(from, to)
        from.startActivity(intent)
    }


    /**
     * The id parameter is stored under the key url, and the viewer screen reads that key.
     */
    fun openFileViewScreen(from: Context, to: Class<ViewBlogActivity>, id: String) {
        val intent = Intent(from, to)
        intent.putExtra("url", id)
        from.startActivity(intent)
    }




}
