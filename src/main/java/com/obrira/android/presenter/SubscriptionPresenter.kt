/*
 * Loads the subscription list from the web service and passes it to the attached view's adapter.
 * callGetSubscription checks connectivity, shows progress and enqueues the Retrofit call with the
 * trimmed token. Its callback hides progress before handing on the list, a refusal message or an
 * error. Debug logging under the dbg tag marks which branch of the callback ran, and the call is
 * kept in requestMap for onDestroyPresenter to cancel.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.SubscriptionContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.ApiInterface
import com.obrira.android.webservice.SubscriptionResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubscriptionPresenter(mContext: Context, pref: PreferenceHelper, gpHelper: GPHelper) :
    BasePresenter<SubscriptionContract.MembershipView>(), SubscriptionContract.Presenter {


    val pref = pref
    val gpHelper = gpHelper
    val context: Context = mContext

    override fun callGetSubscription() {
        // With no connection only the no_internet text is shown, and nothing is enqueued or
        // logged.
        if (gpHelper.isNetworkConnected(context)) {
            var apiService: ApiInterface = ApiService.getInstance()
            mvpView?.showProgress()
            // The auth token itself is kept out of the log
            Log.d("token", "id: " + pref.getId())
            val token = pref.getToken().toString().trim()
            val apiCall: Call<SubscriptionResponse> =
                apiService.callGetSubscription(token)
            apiCall.enqueue(object : Callback<SubscriptionResponse> {
                override fun onFailure(call: Call<SubscriptionResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout counts when it is the throwable or its cause. Everything else goes
                    // to onServerError.
                    if (t is SocketTimeoutException || t?.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        Log.d("dbg", t.toString())
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<SubscriptionResponse>,
                    response: Response<SubscriptionResponse>
                ) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        // isSuccess is forced with !!, so a missing body or flag throws here. The
                        // subscriptionModel itself is passed without a null check, which leaves
                        // null handling to setAdapter.
                        if (response.body()!!.isSuccess!!) {
                            Log.d("dbg","inside11")
                            mvpView?.setAdapter(response.body()!!.subscriptionModel)
                        } else {
                            Log.d("dbg","inside1")
                            mvpView?.showMessage(response.body()!!.message!!)
                        }
                    } else {
                        // A non-2xx status lands here. The error body's msg is shown, and a body
                        // that is not JSON or has no msg key goes to onServerError after the
                        // "inside" log line.
                        Log.d("dbg","inside00")
                        try {
                            val jsonObject =
                                JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jsonObject.getString("msg"))
                        } catch (e: Exception) {
                            Log.d("dbg","inside")
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Stored under key 0, replacing any earlier call from this presenter.
            requestMap[0] = apiCall
        } else mvpView?.showMessage(context.getString(R.string.no_internet))
    }


    /**
     * Base cleanup runs before each stored, uncancelled call is cancelled.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            if (!value.isCanceled) value.cancel()
        }
    }
}
