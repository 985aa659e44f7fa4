/*
 * Asks the server for a video token for one appointment and hands it to the view, with the view's
 * progress indicator shown while the request runs. callVideoTokenWs checks connectivity first,
 * enqueues the Retrofit call and records it in requestMap under key 1. Its callbacks send a
 * successful token to onGetVideoToken, server refusals and error-body messages to showMessage, and
 * other failures to onServerError. onDestroyPresenter cancels any recorded call that is still
 * pending, so it is meant to run when the view goes away.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.NotificationContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MedHistoryResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationCallReceivePresenter : BasePresenter<NotificationContract.AppointmentView>, NotificationContract.Presenter {
    val context: Context
    val pref: PreferenceHelper
    val gpHelper : GPHelper

    constructor(mContext: Context, pref: PreferenceHelper,gpHelper: GPHelper){
        this.context = mContext
        this.pref = pref
        this.gpHelper=gpHelper
    }

    /**
     * With no connection nothing is enqueued and no progress is shown; only the no_internet
     * message appears.
     */
    override fun callVideoTokenWs(appointmentId: String, gpName: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()
            mvpView?.showProgress()
            // The token is trimmed before sending, so a stored "abc\n" goes out as "abc";
            // appointmentId is sent as given.
            val call = apiService.callVideoTokenWS(pref.token.toString().trim(), appointmentId)
            call.enqueue(object: Callback<MedHistoryResponse> {
                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // Only a timeout, direct or as the cause, gets the generic unknownError text;
                    // every other failure goes to onServerError.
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
                        // A missing body or a missing isSuccess flag throws NullPointerException
                        // from the callback instead of reaching the view.
                        if (medHistoryResponse?.isSuccess == null) {
                            throw NullPointerException()
                        } else if (medHistoryResponse.isSuccess!!) {
                            // appointmentId and gpName do not come from the response; they are
                            // passed back from the request so the view knows which appointment the
                            // token belongs to.
                            mvpView?.onGetVideoToken(medHistoryResponse.data, appointmentId, gpName)

                        } else {
                            mvpView?.showMessage(medHistoryResponse.message!!)
                        }
                    } else {
                        try {
                            // A non-2xx reply is expected to carry a JSON error body whose msg
                            // field is shown; any exception from reading or parsing it, such as a
                            // missing msg key, goes to onServerError instead.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }

                }
            })
            // Recorded under key 1, so every request from this presenter uses the same key in
            // requestMap.
            requestMap.put(1, call)

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }


    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {

            // Calls already cancelled are skipped; Retrofit reports a cancelled enqueued call
            // through onFailure, so that callback can still run after this.
            if (!value.isCanceled) {
                value.cancel()
            }
        }
    }


}
