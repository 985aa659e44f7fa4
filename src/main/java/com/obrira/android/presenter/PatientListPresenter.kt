/*
 * Fetches and changes patient-related data over Retrofit for a patient list screen, and hands each
 * outcome to the attached view. Each of the five public calls first checks connectivity through
 * gpHelper. It then builds a request with the trimmed token from pref, enqueues it, and sends
 * success, a server flag of false, an HTTP error or a transport failure to different view methods.
 * Every enqueued call is stored in requestMap under its own fixed key, 0 to 4, and
 * onDestroyPresenter walks that map to cancel them. The view is reached through mvpView with safe
 * calls, so view updates are skipped while no view is attached.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.PatientListContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.AppointmentResponse
import com.obrira.android.webservice.GetProfileResponse
import com.obrira.android.webservice.LoginResponse
import com.obrira.android.webservice.MedHistoryResponse
import com.obrira.android.webservice.PatientListResponse

import java.net.SocketTimeoutException
import java.util.TimeZone

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements PatientListContract.Presenter on top of BasePresenter, which supplies mvpView and
 * requestMap; pref is read for the token on every request and rewritten by callSwithUser.
 */
class PatientListPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<PatientListContract.MemberView>(), PatientListContract.Presenter {

    /**
     * Used for the network check and string lookups; callAppointmentWS also casts it to
     * BaseActivity, so that method needs an activity of that type here.
     */
    val context: Context = mContext

    /**
     * Loads the patient list; with no connection it only shows the no_internet message and sends
     * nothing.
     */
    override fun callGetPatientListWS() {

        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()

            // Progress is shown before the request and hidden as the first step of both callbacks,
            // so every outcome of this call clears it.
            mvpView?.showProgress()
            val call = apiService
                    .callGetPatientListWS(pref.token.toString().trim { it <= ' ' })
            call.enqueue(object : Callback<PatientListResponse> {
                override fun onFailure(call: Call<PatientListResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout, bare or wrapped as the cause, gets the generic message; any other
                    // throwable goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else
                        mvpView?.onServerError(t)
                }

                override fun onResponse(call: Call<PatientListResponse>, response: Response<PatientListResponse>) {
                    mvpView?.hideProgress()
                    // isSuccessful covers HTTP 2xx codes; inside it, the body's own isSuccess flag
                    // picks the branch.
                    if (response.isSuccessful) {
                        val patientListResponse = response.body()
                        if (patientListResponse?.isSuccess!!)
                            mvpView?.setPatientAdapter(patientListResponse.patientModel)
                        else {
                            // With isSuccess false, the list is still handed to setPatientAdapter;
                            // the server message is shown only if that call throws.
                            try {
                                mvpView?.setPatientAdapter(patientListResponse.patientModel)

                            } catch (e: Exception) {
                                mvpView?.showMessage(patientListResponse?.message!!)
                            }
                        }
                    } else {
                        try {
                            // Non-2xx responses are expected to carry a JSON error body with a
                            // "msg" field; an unparsable body or a missing key throws, and that
                            // exception goes to onServerError instead.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Pending calls are kept so onDestroyPresenter can cancel them
            requestMap[0] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }

    }

    /**
     * Deletes one entry by appointmentId; position is not sent to the server but is passed back
     * through onDeletePatient so the view can tell which row was removed.
     */
    override fun callDeletePatientWS(appointmentId: String, position: Int) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()

            mvpView?.showProgress()
            val call = apiService
                    .callPatientDelete(pref.token.toString().trim { it <= ' ' }, appointmentId)
            call.enqueue(object : Callback<MedHistoryResponse> {
                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else
                        mvpView?.onServerError(t)
                }

                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val deletePatientResponse = response.body()
                        if (deletePatientResponse?.isSuccess!!)
                            mvpView?.onDeletePatient(position, deletePatientResponse.message)
                        else
                            mvpView?.showMessage(deletePatientResponse.message!!)

                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // A second delete made before the first finishes replaces this entry, so
            // onDestroyPresenter only sees the latest delete call.
            requestMap[1] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }

    }

    /**
     * Switches the session to the account with the given id, authenticating the request with the
     * current token.
     */
    override fun callSwithUser(id: Int) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()

            mvpView?.showProgress()
            val call = apiService
                    .callSwitchUser(id, pref.token.toString().trim { it <= ' ' })
            call.enqueue(object : Callback<LoginResponse>{
                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else
                        mvpView?.onServerError(t)
                }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val loginResponse = response.body()
                        if (loginResponse?.isSuccess!!) {
                            // The new account's login state, token and profile fields overwrite
                            // the stored ones before onSwitchUser runs, so they are already in
                            // place when the view reacts.
                            pref.setLogin(true)
                            pref.setId(loginResponse.signInParentModel?.userModel?.id!!)
                            // From here on, requests carry the token returned for the new account,
                            // because every method reads pref.token when it builds its call.
                            pref.setToken(loginResponse.signInParentModel?.token)
                            pref.setEmail(loginResponse.signInParentModel?.userModel?.emailID)
                            pref.setFirstName(loginResponse.signInParentModel?.userModel?.firstName)
                            pref.setIsVerified(loginResponse.signInParentModel?.userModel?.isVerified!!)
                            pref.setLastName(loginResponse.signInParentModel?.userModel?.lastName)

                            pref.setMobileNumber(loginResponse.signInParentModel?.userModel?.mobileNumber)
                            pref.setProfileUrl(loginResponse.signInParentModel?.userModel?.profileUrl)
                            pref.setGMC(loginResponse.signInParentModel?.userModel?.gmc)
                            pref.setGender(loginResponse.signInParentModel?.userModel?.gender)
                            pref.setDob(loginResponse.signInParentModel?.userModel?.dob)
                            pref.setAddress(loginResponse.signInParentModel?.userModel?.address)
                            pref.setGpSurgery(loginResponse.signInParentModel?.userModel?.gpSurgery)

                            mvpView?.onSwitchUser()
                        } else
                            mvpView?.showMessage(loginResponse.message!!)

                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }
            })
            requestMap[2] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }

    }

    /**
     * Fetches the current user's profile and passes its userData, along with the server message,
     * to onProfileGet.
     */
    override fun callProfileGetWS() {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()

            mvpView?.showProgress()
            val call = apiService.callGetProfileWS(pref.token.toString().trim { it <= ' ' })
            call.enqueue(object : Callback<GetProfileResponse>{
                override fun onFailure(call: Call<GetProfileResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else
                        mvpView?.onServerError(t)
                }

                override fun onResponse(call: Call<GetProfileResponse>, response: Response<GetProfileResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val getProfileResponse = response.body()
                        if (getProfileResponse?.isSuccess!!)
                            mvpView?.onProfileGet(getProfileResponse.userModel?.userData, getProfileResponse.message)
                        else
                            mvpView?.showMessage(getProfileResponse.message!!)

                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }
            })

            requestMap[3] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }

    }

    /**
     * Loads appointments for the device's time zone and language; unlike the other calls, it shows
     * no progress, and neither callback hides it.
     */
    override fun callAppointmentWS() {

        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()

            // Language code sent to the server: 2 for Arabic, 1 otherwise
            val lang: Int =  if ((context as BaseActivity).currentLanguage.language == "ar") 2 else 1
            val call = apiService.callAppointmentListWS(pref.token.toString().trim { it <= ' ' },
                    TimeZone.getDefault().id, lang)
            call.enqueue(object : Callback<AppointmentResponse> {
                override fun onFailure(call: Call<AppointmentResponse>, t: Throwable) {
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else
                        mvpView?.onServerError(t)
                }

                override fun onResponse(call: Call<AppointmentResponse>, response: Response<AppointmentResponse>) {
                    if (response.isSuccessful) {
                        val appointmentResponse = response.body()

                        if (appointmentResponse?.isSuccess!!) {

                            // A successful body with no appointmentParentModel shows
                            // no_result_found rather than an empty list; only the future
                            // appointments list reaches the view.
                            if (appointmentResponse.appointmentParentModel != null) {
                                val appointmentParentModel = appointmentResponse.appointmentParentModel
                                mvpView?.setFutureAdapter(appointmentParentModel?.futureAppointmentList!!)
                            } else
                                mvpView?.showMessage(context.getString(R.string.no_result_found))
                        } else
                            mvpView?.showMessage(appointmentResponse.message!!)
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Key 4 is the last of the fixed slots; each kind of request keeps only its latest
            // call in the map.
            requestMap[4] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }



    /**
     * Runs the base teardown first, then cancels every stored request that is not already
     * cancelled, covering the latest call of each of the five kinds.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            val call = value
            if (!call!!.isCanceled) {
                call.cancel()
            }
        }
    }
}
