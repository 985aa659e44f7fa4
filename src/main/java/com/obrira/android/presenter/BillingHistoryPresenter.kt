/*
 * Loads the user's billing history for the view, and cancels pending requests when the presenter
 * is destroyed. callGetBillingHistory checks connectivity, shows progress, enqueues the request
 * with the stored token and stores the Call in requestMap. Every callback path hides progress
 * first, then either passes subscriptionModel to the view's adapter or sends a message or error to
 * the view. onDestroyPresenter walks requestMap and cancels each call not yet cancelled.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log
import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.contract.BillingHistoryContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.SubscriptionResponse
import java.net.SocketTimeoutException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BillingHistoryPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : com.obrira.android.base.BasePresenter<BillingHistoryContract.MembershipView>(), BillingHistoryContract.Presenter {
    val context: Context
    init {
        context = mContext
    }
    override fun callGetBillingHistory() {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()
            mvpView?.showProgress()

            Log.d("token", pref.getId().toString())
            val call = apiService.callGetBillingHistory(pref.token.toString().trim())
            call.enqueue(object : Callback<SubscriptionResponse> {
                override fun onResponse(call: Call<SubscriptionResponse>, response: Response<SubscriptionResponse>) {
                    // Progress is hidden before any branch, so it is cleared whatever the outcome.
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val response1 = response.body()!!
                        // A true success flag fills the adapter; a false one shows the server's
                        // own message instead.
                        if (response1.isSuccess!!) {
                            Log.d("mubi","inside11")
                            mvpView?.setAdapter(response1.subscriptionModel)
                        } else {
                            Log.d("mubi","inside1")
                            mvpView?.showMessage(response1.message!!)
                        }
                    } else {
                        Log.d("mubi","inside00")
                        // For a non-2xx response, the error body is parsed as JSON and its "msg"
                        // field is shown. A missing body, non-JSON text or a missing key throws,
                        // and the view gets onServerError instead.
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string()!!)
                            mvpView?.showMessage(jObjError.getString("msg")!!)
                        } catch (e: Exception) {
                            Log.d("mubi","inside")
                            mvpView?.onServerError(e)
                        }
                    }
                }

                override fun onFailure(call: Call<SubscriptionResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // Only a timeout, direct or wrapped as the cause, gets the generic message.
                    // Other failures go to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        Log.d("mubi", t.toString())
                        mvpView?.onServerError(t)
                    }
                }
            })
            // The key is fixed at 0, so a later request replaces the earlier entry, and
            // onDestroyPresenter then sees only the most recent call.
            requestMap!!.put(0, call)
        } else {
            // Without a network no request is made and only the no_internet message is shown.
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap!!) {
            // Each value is cast to Call<*> so it can be cancelled whatever its response type; the
            // isCanceled check skips calls that were already cancelled.
            val call = value as Call<*>
            if (!call.isCanceled) {
                call.cancel()
            }
        }
    }

}
