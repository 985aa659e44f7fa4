/*
 * Loads the insurance list for the attached view and shows a progress indicator while each request
 * is in flight. Both public fetch methods follow the same sequence: check connectivity through
 * gpHelper, show progress, then enqueue a Retrofit call built from the trimmed stored token.
 * Whichever callback runs hides the progress before sending the result to setAdapter, showMessage
 * or onServerError. Each enqueued call is stored in requestMap under key 0, and onDestroyPresenter
 * cancels whatever the map holds when the screen is torn down.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log
import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.InsuranceContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.InsuranceResponse
import java.net.SocketTimeoutException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InsurancePresenter(mContext: Context, val pref : PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<InsuranceContract.MembershipView>(), InsuranceContract.Presenter {



    /**
     * Used for the connectivity check and for resolving the error strings shown to the user.
     */
    val context = mContext
    override fun callGetInsurance() {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()
            val call: Call<InsuranceResponse?>?
            mvpView?.showProgress()
            Log.d("token", "${pref.id}")
            call = apiService.callGetInsurance(pref.token.toString().trim())
            call.enqueue(object : Callback<InsuranceResponse?> {
                override fun onResponse(call: Call<InsuranceResponse?>, response: Response<InsuranceResponse?>) {
                    // Hidden before any branching, so every response outcome leaves the indicator
                    // off, including the error-body parsing failure below.
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        if (response.body()!!.isSuccess!!) {

                            // The list is read from the response's conversationModel field and
                            // copied into a new ArrayList for the view.
                            mvpView?.setAdapter(ArrayList(response.body()!!.conversationModel))
                        } else {

                            mvpView?.showMessage(response.body()!!.message!!)
                        }

                    } else {

                        // A non-2xx response is read as JSON with a msg field; for example, a 400
                        // with a msg shows that text. An empty body, non-JSON text or a missing
                        // msg key throws instead and is routed to onServerError.
                        try {
                            val jsonObject = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jsonObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }

                override fun onFailure(call: Call<InsuranceResponse?>, t: Throwable) {
                    // Network failures also turn the indicator off before the error is reported.
                    mvpView?.hideProgress()
                    // Only a timeout, thrown directly or wrapped as the cause, gets the generic
                    // message. Anything else goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {

                        mvpView?.onServerError(t)
                    }
                }

            })


            requestMap[0] = call
        } else {

            // Without a network no progress is shown and no call is stored; only the no_internet
            // message appears.
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    override fun callDeleteInsurance() {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()
            val call: Call<InsuranceResponse?>?
            mvpView?.showProgress()
            Log.d("token", "${pref.id}")
            // Requests the same insurance list endpoint as callGetInsurance
            call = apiService.callGetInsurance(pref.token.toString().trim())
            // The response is handled exactly as in callGetInsurance, so a success replaces the
            // adapter contents with the returned conversationModel list.
            call.enqueue(object : Callback<InsuranceResponse?> {
                override fun onResponse(call: Call<InsuranceResponse?>, response: Response<InsuranceResponse?>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        if (response.body()!!.isSuccess!!) {

                            mvpView?.setAdapter(ArrayList(response.body()!!.conversationModel))
                        } else {

                            mvpView?.showMessage(response.body()!!.message!!)
                        }

                    } else {

                        try {
                            val jsonObject = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jsonObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }

                // A timeout gets the generic unknownError text, and any other throwable is passed
                // to onServerError unchanged.
                override fun onFailure(call: Call<InsuranceResponse?>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {

                        mvpView?.onServerError(t)
                    }
                }

            })


            requestMap[0] = call
        } else {

            // Same offline path as callGetInsurance: only the no_internet message is shown.
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Runs the base cleanup first, then cancels each call still held in requestMap.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        // Cancel every request still pending
        val iterator: Iterator<Map.Entry<Int, Any>> = requestMap.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // The cast assumes every value in requestMap is a Retrofit Call, and any other value
            // would throw ClassCastException here.
            val obj: Call<*> = next.value as Call<*>
            if (!obj.isCanceled) {
                obj.cancel()
            }
        }
    }
}
