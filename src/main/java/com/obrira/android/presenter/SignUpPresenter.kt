/*
 * Runs the sign-up screen's network work: account registration, forgot-password, GP surgery lookup
 * and Facebook login, each sent as an asynchronous Retrofit call. Every method first checks
 * connectivity through gpHelper and shows a no-internet message instead of sending when offline.
 * Responses are handed to the view held in mvpView, and a successful registration or Facebook
 * login copies the returned user record into pref before opening the home screen. Each enqueued
 * call is stored in the inherited requestMap under a fixed key so that onDestroyPresenter can
 * cancel whatever is still pending.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.SignUpContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.utils.Util
import com.obrira.android.webservice.ApiInterface
import com.obrira.android.webservice.LoginResponse
import com.obrira.android.webservice.MedHistoryResponse
import com.obrira.android.webservice.SignUpResponse
import com.obrira.android.webservice.SurgeryResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * pref is both a source of request fields for registration and the store that successful logins
 * fill; gpHelper is used only for the connectivity check.
 */
class SignUpPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<SignUpContract.SignUpView>(), SignUpContract.Presenter {


    /**
     * Kept for the connectivity check, string resources, the device id and the extra
     * PreferenceHelper built during registration.
     */
    val context: Context = mContext

    /**
     * Builds the registration form mostly from values already saved in pref, adding only the
     * password passed in, so pref must be populated before this is called.
     */
    override fun callRegistrationWS(password: String) {
        // When offline nothing is enqueued or stored in requestMap; the view gets only the
        // no_internet string.
        if (gpHelper.isNetworkConnected(context)) {
            val callSignIn: Call<SignUpResponse>
            val apiService: ApiInterface?
            val helper: PreferenceHelper = PreferenceHelper(context)

            apiService = ApiService.getInstance()
            val parms = HashMap<String, String>()
            parms.put("FirstName", pref.firstName)
            parms.put("LastName", pref.lastName)
            parms.put("EmailAddress", pref.email)
            parms.put("Password", password)
            parms.put("PracticingSurgeryId", pref.surgeryId.toString())
            parms.put("RegisteredGpSurgery", pref.gpSurgery)
            parms.put("hospitalId", pref.hospitalId)
            parms.put("DOB", pref.dob)
            // Gender is always sent as an empty value from this screen.
            parms.put("Gender", "")
            parms.put("Address", pref.address)
            parms.put("DeviceUDID", Util.getDeviceId(context))
            parms.put("DeviceType", "Android")
            parms.put("DeviceToken", helper.getFCM_TOKEN())
            parms.put("EmiratesID", helper.getEmiratesId())
            // Progress is shown before enqueueing, and both onFailure and onResponse hide it
            // first, so every outcome clears it.
            mvpView?.showProgress()
            callSignIn = apiService!!.callRegistrationWS("1", parms)
            callSignIn.enqueue(object : Callback<SignUpResponse> {
                override fun onFailure(call: Call<SignUpResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout, whether thrown directly or wrapped as the cause, gets the generic
                    // unknownError text; any other failure goes to onServerError with the
                    // throwable.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException)
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    else mvpView?.onServerError(t)

                }

                override fun onResponse(call: Call<SignUpResponse>, response: Response<SignUpResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        // HTTP success alone is not enough: the body's isSuccess flag decides
                        // between storing the user and showing the server's message.
                        if (response.body()?.isSuccess!!) {
                            pref.isLogin = true
                            pref.password = password
                            // id and mainId receive the same user id here, as do the
                            // firstName/mainFirstName and lastName/mainLastName pairs, so both
                            // copies start out equal after sign-up.
                            pref.id = response.body()?.signUpModel?.userData?.id!!

                            pref.mainId = response.body()?.signUpModel?.userData?.id!!
                            pref.token = response.body()?.signUpModel?.token
                            pref.email = response.body()?.signUpModel?.userData?.emailID
                            pref.firstName = response.body()?.signUpModel?.userData?.firstName
                            pref.mainFirstName = response.body()?.signUpModel?.userData?.firstName
                            pref.lastName = response.body()?.signUpModel?.userData?.lastName
                            pref.mainLastName = response.body()?.signUpModel?.userData?.lastName
                            pref.mobileNumber = response.body()?.signUpModel?.userData?.mobileNumber

                            pref.profileUrl = response.body()?.signUpModel?.userData?.profileUrl
                            pref.gmc = response.body()?.signUpModel?.userData?.gmc
                            pref.gender = response.body()?.signUpModel?.userData?.gender
                            pref.dob= response.body()?.signUpModel?.userData?.dob
                            pref.address= response.body()?.signUpModel?.userData?.address
                            pref.city= response.body()?.signUpModel?.userData?.city
                            pref.country= response.body()?.signUpModel?.userData?.country
                            pref.postCode= response.body()?.signUpModel?.userData?.postcode
                            pref.gpSurgery= response.body()?.signUpModel?.userData?.gpSurgery
                            // isVerified and isAllowMIA are forced non-null, unlike the other
                            // profile fields, which may be stored as null.
                            pref.isVerified= response.body()?.signUpModel?.userData?.isVerified!!
                            pref.isAllowMIA= response.body()?.signUpModel?.userData?.isAllowMIA!!

                            mvpView?.showMessage("")
                            mvpView?.openHomeScreen()

                        } else mvpView?.showMessage(response.body()?.message!!)
                    } else
                        try {
                            // For a non-2xx reply the error body is parsed as JSON and its "msg"
                            // field shown; a missing body, non-JSON text or absent "msg" throws
                            // and is routed to onServerError instead.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                }

            })
            // Key 0 is shared with callFBLoginWS, so whichever of the two runs later replaces the
            // other's entry and only that call is cancelled on destroy.
            requestMap.put(0, callSignIn)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }

    }

    /**
     * Sends the given string unchanged as the only argument; on success the server's message is
     * passed to onForgotPass rather than shown directly.
     */
    override fun callForgotPassword(trim: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val callSignIn: Call<MedHistoryResponse>
            val apiService: ApiInterface?

            apiService = ApiService.getInstance()
            mvpView?.showProgress()

            callSignIn = apiService!!.callForgotPass(trim)
            callSignIn.enqueue(object : Callback<MedHistoryResponse> {
                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException)
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    else mvpView?.onServerError(t)
                }

                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        // A false isSuccess shows the body's message; the same error-body handling
                        // as registration applies to non-2xx replies.
                        if (response.body()?.isSuccess!!) {

                            mvpView?.onForgotPass(response.body()?.message)
                        } else mvpView?.showMessage(response.body()?.message!!)
                    } else
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                }

            })
            // Key 1 holds only the latest forgot-password call; repeating the request overwrites
            // the previous entry.
            requestMap.put(1, callSignIn)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }

    }

    /**
     * Looks up surgeries by sending the given text as GPSurgery; unlike the other requests it
     * shows no progress indicator before enqueueing.
     */
    override fun callSurgeryWS(toString: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val callSurgery: Call<SurgeryResponse>
            val apiService: ApiInterface?

            apiService = ApiService.getInstance()
            val parms = HashMap<String, String>()
            parms.put("GPSurgery", toString)
            callSurgery = apiService!!.callSurgeryWS(parms)
            callSurgery.enqueue(object : Callback<SurgeryResponse> {
                override fun onFailure(call: Call<SurgeryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException)
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    else mvpView?.onServerError(t)
                }

                // Progress is not hidden here, matching the absence of showProgress in this
                // method; successful data goes to onSurgeryLoad.
                override fun onResponse(call: Call<SurgeryResponse>, response: Response<SurgeryResponse>) {
                    if (response.isSuccessful) {
                        if (response.body()?.isSuccess!!) {

                            mvpView?.onSurgeryLoad(response.body()?.surgeryData!!)

                        } else mvpView?.showMessage(response.body()?.message!!)
                    } else
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                }

            })
            // Key 2 keeps only the most recent lookup, so earlier lookups still in flight are no
            // longer reachable for cancellation.
            requestMap.put(2, callSurgery)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Sends email, names and FBId with isFB set to the string "true"; the photo argument is not
     * placed in the request.
     */
    override fun callFBLoginWS(email: String, firstName: String, lastName: String, FBId: String, photo: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val callSignIn: Call<LoginResponse>
            val apiService: ApiInterface?

            apiService = ApiService.getInstance()
            val parms = HashMap<String, String>()
            parms.put("EmailAddress", email)
            parms.put("LastName", lastName)
            parms.put("FirstName", firstName)
            parms.put("FBId", FBId)
            parms.put("isFB", true.toString())
            mvpView?.showProgress()

            callSignIn = apiService!!.callFBLoginWS(parms)
            callSignIn.enqueue(object : Callback<LoginResponse> {
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException)
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    else mvpView?.onServerError(t)
                }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        // On success the user fields come from signInParentModel.userModel but
                        // land in the same pref fields that registration fills.
                        if (response.body()?.isSuccess!!) {
                            pref.isLogin = true
                            pref.id = response.body()?.signInParentModel?.userModel?.id!!

                            pref.mainId = response.body()?.signInParentModel?.userModel?.id!!
                            pref.token = response.body()?.signInParentModel?.token
                            pref.email = response.body()?.signInParentModel?.userModel?.emailID
                            pref.firstName = response.body()?.signInParentModel?.userModel?.firstName
                            pref.mainFirstName = response.body()?.signInParentModel?.userModel?.firstName
                            pref.lastName = response.body()?.signInParentModel?.userModel?.lastName
                            pref.mainLastName = response.body()?.signInParentModel?.userModel?.lastName
                            pref.mobileNumber = response.body()?.signInParentModel?.userModel?.mobileNumber
                            pref.profileUrl = response.body()?.signInParentModel?.userModel?.profileUrl
                            pref.gmc = response.body()?.signInParentModel?.userModel?.gmc
                            pref.gender = response.body()?.signInParentModel?.userModel?.gender
                            pref.dob= response.body()?.signInParentModel?.userModel?.dob
                            pref.address= response.body()?.signInParentModel?.userModel?.address
                            pref.city= response.body()?.signInParentModel?.userModel?.city
                            pref.country= response.body()?.signInParentModel?.userModel?.country
                            pref.postCode= response.body()?.signInParentModel?.userModel?.postcode
                            pref.gpSurgery= response.body()?.signInParentModel?.userModel?.gpSurgery
                            pref.isVerified= response.body()?.signInParentModel?.userModel?.isVerified!!
                            pref.isAllowMIA= response.body()?.signInParentModel?.userModel?.isAllowMIA!!
                            // Marks the session as a Facebook login; unlike registration, no
                            // password is written to pref on this path.
                            pref.setIsFBLogin(true)

                            // No showMessage call precedes the home screen here, unlike the
                            // registration path.
                            mvpView?.openHomeScreen()

                        } else mvpView?.showMessage(response.body()?.message!!)
                    } else
                        try {
                            // Same error-body contract as the other calls: a JSON object with a
                            // "msg" string, anything else ends in onServerError.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                }

            })
            requestMap.put(0, callSignIn)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }

    }

    /**
     * The base cleanup runs first, then each stored call is cancelled.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()

        // Only the latest call per key is present, since later requests under the same key
        // replaced earlier ones in requestMap.
        for ((_, value) in requestMap) {
            // Calls already cancelled are skipped; cancelling one still in flight makes Retrofit
            // report it through onFailure, where the view is reached only through null-safe calls.
            if (!value.isCanceled()) {
                value.cancel()
            }
        }
    }
}
