/*
 * Drives four server requests for appointments: charging a payment, loading the appointment list,
 * fetching a video token and deleting an appointment. Each request first checks connectivity, then
 * shows progress, enqueues an asynchronous Retrofit call carrying the stored auth token, and
 * stores that call in requestMap under its own integer key. Every callback hides progress before
 * routing the outcome to the view. A body flagged successful goes to a request-specific view
 * method, a body flagged unsuccessful shows its server message, a non-2xx reply shows the "msg"
 * field of its JSON error body, and transport failures are split into timeouts and other errors.
 * onDestroyPresenter cancels whatever stored calls are not already cancelled.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.AppointmentContract
import com.obrira.android.home.HomeActivity
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.AppointmentResponse
import com.obrira.android.webservice.MedHistoryResponse
import com.obrira.android.webservice.PostResponse

import java.net.SocketTimeoutException
import java.util.TimeZone

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every view call goes through mvpView with a safe call, so when mvpView is null the progress,
 * message and result calls are simply skipped.
 */
class AppointmentPresenter(mContext: Context,
                           val pref: PreferenceHelper,
                           val gpHelper: GPHelper) : BasePresenter<AppointmentContract.AppointmentView>(), AppointmentContract.Presenter {
    /**
     * Used for the connectivity check and string resources, and in callAppointmentWS it is cast to
     * HomeActivity to read the language, so that method needs the presenter to be built with a
     * HomeActivity.
     */
    val context = mContext

    /**
     * Sends the trimmed auth token followed by id, token and amount unchanged, and on an accepted
     * charge hands the server's message to onPaymentCharged.
     */
    override fun callChargePayment(id: String, token : String, amount : String) {
        // When offline, nothing is enqueued or stored and only the no_internet message is shown.
        if (gpHelper.isNetworkConnected(context)) {
            val instance = ApiService.getInstance()


            mvpView?.showProgress()
            // The stored auth token is trimmed of surrounding whitespace and sent ahead of the
            // request's own arguments, as in every request here.
            val call = instance.callChargePayment(pref.getToken().toString().trim(),id, token, amount)

            call.enqueue(object : Callback<PostResponse> {
                override fun onFailure(call: Call<PostResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout is recognised when t itself or its cause is a
                    // SocketTimeoutException. Every other failure goes to
                    // onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        Log.d("mubi","error4")
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        Log.d("mubi",t.toString())
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<PostResponse>, response: Response<PostResponse>) {
                    mvpView?.hideProgress()

                    // isSuccessful only means an HTTP 2xx status. The application-level isSuccess
                    // flag in the body then decides between the success callback and showing the
                    // server's message.
                    if (response.isSuccessful) {
                        Log.d("mubi","error")
                        val postResponse = response.body()
                        val status = postResponse?.isSuccess
                        if (status!!) {
                            Log.d("mubi","error1")
                            mvpView?.onPaymentCharged(postResponse?.message!!)
                        } else {
                            Log.d("mubi","error2")
                            mvpView?.showMessage(postResponse?.message!!)
                        }
                    } else {
                        try {
                            Log.d("mubi","error")
                            // The error body is expected to be JSON with a "msg" field. If it is
                            // not JSON or lacks that field, the exception falls into the catch and
                            // is reported through onServerError instead of showMessage.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            Log.d("mubi","error1"+e)
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Key 4 marks the charge request. The keys used here are 0 for the list, 1 for the
            // video token, 2 for delete and 4 for charge.
            requestMap.put(4, call)
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * Sends the auth token, the device's default time zone ID (for example "Europe/London") and a
     * numeric language code, then passes the parsed appointment data to setUpData.
     */
    override fun callAppointmentWS() {
        if (gpHelper.isNetworkConnected(this.context)) {
            val instance = ApiService.getInstance()

            // 2 for Arabic, 1 for any other language
            val selectedLang = if ((context as HomeActivity).getCurrentLanguage().language == "ar") 2 else 1

            mvpView?.showProgress()
            val timeZone = TimeZone.getDefault()
            Log.d("mubi", timeZone.id)
            // The time zone ID is read from the default zone again here, so it matches the value
            // logged just above.
            val call = instance.callAppointmentListWS(pref.getToken().toString().trim(), TimeZone.getDefault().id,selectedLang)

            call.enqueue(object : Callback<AppointmentResponse> {
                override fun onFailure(call: Call<AppointmentResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {

                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {

                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<AppointmentResponse>, response: Response<AppointmentResponse>) {
                    mvpView?.hideProgress()

                    if (response.isSuccessful) {

                        val appointmentResponse = response.body()
                        val status = appointmentResponse?.isSuccess
                        if (status!!) {
                            // A successful flag with a null appointmentParentModel is treated as
                            // an empty result, so the view gets a fixed "No Record Found" message
                            // instead of setUpData.
                            if (response.body()?.appointmentParentModel != null) {
                                Log.d("mubi", response.body().toString())
                                val appointmentModel = response.body()?.appointmentParentModel
                                mvpView?.setUpData(appointmentModel!!)
                            } else
                                mvpView?.showMessage("No Record Found")
                        } else
                            mvpView?.showMessage(appointmentResponse?.message!!)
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
            // Stored under key 0 so onDestroyPresenter can cancel the list request if it is still
            // pending.
            requestMap.put(0, call)
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * Only appointmentId goes to the server. gpName is captured by the callback and handed back,
     * together with the token data and the same appointmentId, to onGetVideoToken.
     */
    override fun callVideoTokenWs(appointmentId: String?, gpName: String?) {
        if (gpHelper.isNetworkConnected(context)) {
            val instance = ApiService.getInstance()

            mvpView?.showProgress()
            val call = instance.callVideoTokenWS(pref.getToken().toString().trim(), appointmentId)

            call.enqueue(object : Callback<MedHistoryResponse> {
                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {

                        val userSelectedResponse = response.body()
                        val status = userSelectedResponse?.isSuccess
                        if (status!!) {
                            // The data field is passed on as-is, without a null check, unlike the
                            // list response's model.
                            mvpView?.onGetVideoToken(userSelectedResponse?.data, appointmentId, gpName)
                        } else {
                            mvpView?.showMessage(userSelectedResponse?.message!!)
                        }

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

            // Stored under key 1 so onDestroyPresenter can cancel the video-token request if it is
            // still pending.
            requestMap.put(1, call)
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))

    }

    /**
     * position is not sent to the server. It is carried through the callback and returned with the
     * server message to onDeleteAppointment.
     */
    override fun callDeleteAppointmentWs(appointmentId: String, position: Int) {
        if (gpHelper.isNetworkConnected(context)) {
            val instance = ApiService.getInstance()

            mvpView?.showProgress()
            val call = instance.callDeleteAppointmentWS(pref.getToken().toString().trim(), appointmentId)
            call.enqueue(object : Callback<MedHistoryResponse> {
                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {

                        val medHistoryResponse = response.body()
                        val status = medHistoryResponse?.isSuccess
                        if (status!!) {
                            // The message is passed as nullable here, whereas the failure branch
                            // below asserts it is non-null before showing it.
                            mvpView?.onDeleteAppointment(position, medHistoryResponse?.message)
                        } else
                            mvpView?.showMessage(medHistoryResponse?.message!!)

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
            // Stored under key 2 so onDestroyPresenter can cancel the delete request if it is
            // still pending.
            requestMap.put(2, call)
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * The base class's teardown runs first, then every call recorded in requestMap is visited
     * regardless of its key.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()

        for ((_, value) in requestMap) {
            // Calls that are already cancelled are skipped, so each stored call is cancelled at
            // most once from here.
            if (!value.isCanceled)
                value.cancel()
        }
    }
}
