/*
 * Fetches two referral lists from the web service through Retrofit and hands each result, or an
 * error text, to the attached view. Each public call first checks connectivity, builds the service
 * from ApiService, sends the trimmed token from PreferenceHelper and enqueues the request. The
 * callback then hides progress and routes the outcome to a view method, to showMessage or to
 * onServerError. Each enqueued call is stored in the inherited requestMap so that
 * onDestroyPresenter can cancel it.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.ReferralContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.ApiInterface
import com.obrira.android.webservice.ReferralToResponse
import com.obrira.android.webservice.ReferralTypeResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReferralPresenter(mContext: Context, pref: PreferenceHelper, gpHelper: GPHelper) :
    BasePresenter<ReferralContract.ChangePassView>(), ReferralContract.Presenter {


    val pref = pref
    val gpHelper = gpHelper
    val context: Context = mContext


    /**
     * Without a connection no request is made and only the no_internet text is shown. Otherwise
     * progress is shown before the request is enqueued, and every callback branch hides it again.
     */
    override fun callGetReferralTo() {
        if (gpHelper.isNetworkConnected(context)) {
            var apiService: ApiInterface = ApiService.getInstance()
            mvpView?.showProgress()
            // toString then trim strips surrounding whitespace, so a stored value like " abc " is
            // sent as "abc".
            val token = pref.getToken().toString().trim()
            val apiCall: Call<ReferralToResponse> =
                apiService.callGetReferralTo(token)
            apiCall.enqueue(object : Callback<ReferralToResponse> {
                override fun onFailure(call: Call<ReferralToResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout wrapped as the cause gets the generic unknownError text, and so
                    // does a throwable whose own type is the timeout. Any other throwable goes to
                    // onServerError.
                    if (t is SocketTimeoutException || t?.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<ReferralToResponse>,
                    response: Response<ReferralToResponse>
                ) {
                    mvpView?.hideProgress()
                    // Success is checked at two levels: isSuccessful covers the HTTP 2xx status,
                    // and isSuccess is the body's own flag. The !! operators mean a missing body,
                    // flag, data or message throws NullPointerException inside this callback.
                    if (response.isSuccessful) {
                        if (response.body()!!.isSuccess!!) {
                            mvpView?.onReferralToGet(response.body()!!.data!!)
                        } else {
                            mvpView?.showMessage(response.body()!!.message!!)
                        }
                    } else {
                        // For a non-2xx reply the error body is read as JSON and its msg field is
                        // shown. Text that is not JSON or has no msg key throws, and that
                        // exception is passed to onServerError instead.
                        try {
                            val jsonObject =
                                JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jsonObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Both methods in this class store under key 0. The map therefore keeps only the call
            // enqueued last, and that is the one onDestroyPresenter can cancel.
            requestMap[0] = apiCall
        } else mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * Follows callGetReferralTo step for step, except that it does not call showProgress first and
     * it delivers its data to onReferralTypeGet.
     */
    override fun callGetReferralType() {
        if (gpHelper.isNetworkConnected(context)) {
            var apiService: ApiInterface = ApiService.getInstance()
            val token = pref.getToken().toString().trim()
            val apiCall: Call<ReferralTypeResponse> =
                apiService.callGetReferralType(token)
            apiCall.enqueue(object : Callback<ReferralTypeResponse> {
                override fun onFailure(call: Call<ReferralTypeResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t?.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<ReferralTypeResponse>,
                    response: Response<ReferralTypeResponse>
                ) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        if (response.body()!!.isSuccess!!) {
                            mvpView?.onReferralTypeGet(response.body()!!.data!!)
                        } else {
                            mvpView?.showMessage(response.body()!!.message!!)
                        }
                    } else {
                        try {
                            val jsonObject =
                                JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jsonObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Overwrites whatever callGetReferralTo stored under key 0.
            requestMap[0] = apiCall
        } else mvpView?.showMessage(context.getString(R.string.no_internet))

    }


    /**
     * Runs the base cleanup first, then cancels every stored call that is not yet cancelled. In
     * Retrofit a cancelled call reports through onFailure rather than onResponse.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            if (!value.isCanceled) value.cancel()
        }
    }
}
