/*
 * Sends a subscription request, made of a subscription id and a caller-supplied token, through
 * ApiService and reports progress and the outcome to the attached view. callAddSubscription checks
 * connectivity, shows progress, enqueues the Retrofit call with the trimmed stored token and keeps
 * it in requestMap slot 0 so onDestroyPresenter can cancel it. The callback hides progress, then
 * sends a true isSuccess to onAddedSubscription. A false one, or the JSON "msg" of an HTTP error,
 * goes to showMessage, and other failures go to onServerError.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.AddSubscriptionContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MedHistoryResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddSubscriptionPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper)
    : BasePresenter<AddSubscriptionContract.AddMemberView>(), AddSubscriptionContract.Presenter {

    val context = mContext

    /**
     * The id is sent as text in SubscriptionId, so 3 becomes "3". The token parameter goes in
     * SourceToken and is separate from the stored token passed with the call.
     */
    override fun callAddSubscription(id: Int, token: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val mService = ApiService.getInstance()

            val params = HashMap<String, String>()
            params["SubscriptionId"] = id.toString()
            params["SourceToken"] = token

            mvpView?.showProgress()
            val call: Call<MedHistoryResponse> = mService.callAddSubscription(pref.token.toString().trim(),
                    params)
            call.enqueue(object : Callback<MedHistoryResponse> {
                /**
                 * on fail case
                 */
                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout, passed directly or wrapped as the cause, shows the generic
                    // message; other failures go to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException)
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    else
                        mvpView?.onServerError(t)
                }

                /**
                 * on success case
                 */
                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    mvpView?.hideProgress()

                    if (response.isSuccessful) {

                        val response1 = response.body()
                        when (response1?.isSuccess!!) {
                            true -> mvpView?.onAddedSubscription(response1.message)
                            else -> mvpView?.showMessage(response1.message!!)
                        }
                    } else {
                        try {
                            // A missing, non-JSON or "msg"-less error body makes this throw, and
                            // the catch hands the exception to onServerError.
                            val rootObject = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(rootObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // A repeated call replaces the stored one, so only the latest request is cancelled on
            // destroy.
            requestMap[0] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }


    /**
     * Runs the base teardown first, then cancels each stored call not yet cancelled.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            if (!value.isCanceled) {
                value.cancel()
            }
        }
    }
}
