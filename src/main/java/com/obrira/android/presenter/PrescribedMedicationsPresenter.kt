/*
 * Fetches the user's prescribed medications and hands the list to the view's adapter, with
 * progress shown while the request runs. callPrescribedMedications checks connectivity, enqueues
 * the Retrofit call with the stored token and records it in requestMap under key 0. Its callbacks
 * send the data to setAdapter, server refusals and error-body messages to showMessage, and other
 * failures to onServerError. onDestroyPresenter cancels any recorded call still pending when the
 * view goes away.
 */
package com.obrira.android.presenter

import android.annotation.SuppressLint
import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.PrescribedMedicationsContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.PrescribedMedicationsResponse

import java.net.SocketTimeoutException
import java.text.SimpleDateFormat

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PrescribedMedicationsPresenter : BasePresenter<PrescribedMedicationsContract.MedicationView>,
    PrescribedMedicationsContract.Presenter {
    val context: Context
    val pref: PreferenceHelper
    val gpHelper : GPHelper

    constructor(mContext: Context, pref: PreferenceHelper,gpHelper: GPHelper) {
        this.context = mContext
        this.pref = pref
        this.gpHelper=gpHelper
    }

    override fun callPrescribedMedications() {
        // With no connection nothing is enqueued and no progress is shown; only the no_internet
        // message appears.
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()
            mvpView?.showProgress()
            // pref.token is passed as it is, without the toString().trim() applied in the video
            // token request.
            val call = apiService.callGetPrescribedMedications(pref.token)
            call.enqueue(object: Callback<PrescribedMedicationsResponse> {
                override fun onFailure(call: Call<PrescribedMedicationsResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // Only a timeout, itself or as the cause, shows unknownError; every other failure
                    // goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<PrescribedMedicationsResponse>, response: Response<PrescribedMedicationsResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val msgResponse = response.body()
                        // A missing body or isSuccess flag shows unknownError here rather than
                        // throwing, so the view always gets a message.
                        if (msgResponse?.isSuccess == null) {
                            mvpView?.showMessage(context.getString(R.string.unknownError))
                        } else if (msgResponse.isSuccess!!) {

                            @SuppressLint("SimpleDateFormat") val dateFormatter =
                                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            // data is forced non-null, so a successful reply without data throws
                            // inside the callback before setAdapter runs.
                            mvpView?.setAdapter(msgResponse.data!!)

                        } else {
                            // A refusal must carry a message; a null message throws instead of
                            // showing anything.
                            mvpView?.showMessage(msgResponse.message!!)
                        }
                    } else {
                        try {
                            // A non-2xx reply is expected to hold JSON with a msg field; any
                            // exception from reading or parsing it goes to onServerError.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }

                }
            })
            // Recorded under key 0, so a repeat request uses the same key in requestMap.
            requestMap.put(0, call)

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }


    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {

            // Calls already cancelled are skipped; Retrofit reports a cancelled enqueued call
            // through onFailure, so hideProgress can still run.
            if (!value.isCanceled) {
                value.cancel()
            }
        }
    }
}
