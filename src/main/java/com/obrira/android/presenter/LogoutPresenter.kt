/*
 * Sends a logout request for the stored user id and reports the outcome to the attached view.
 * callLogout checks connectivity, shows progress, enqueues a Retrofit call and keeps it in
 * requestMap under key 0. Its callbacks hide progress first, then call onLogout, show a message,
 * or pass an error to onServerError. onDestroyPresenter asks Retrofit to cancel every stored call
 * that is not already cancelled.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.LogoutContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.SendMessagesResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LogoutPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<LogoutContract.logoutView>(), LogoutContract.Presenter {

    /**
     * Kept for the connectivity check and for resolving the string resources shown to the view.
     */
    val context: Context = mContext

    override fun callLogout() {
        if (gpHelper.isNetworkConnected(context)) {
            val api = ApiService.getInstance()
            // Progress is shown before the call is enqueued, and every callback path hides it
            // again before doing anything else.
            mvpView?.showProgress()
            val temp = HashMap<String, String>()
            // The request body is a map with the single key userID, holding the stored id as text.
            temp["userID"] = pref.id.toString()


            val getIncidentCall: Call<SendMessagesResponse>
            getIncidentCall = api.callLogout(temp)
            getIncidentCall.enqueue(object : Callback<SendMessagesResponse> {
                override fun onFailure(call: Call<SendMessagesResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A failure that is, or is caused by, a SocketTimeoutException shows the
                    // unknownError text. Every other throwable goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<SendMessagesResponse>, response: Response<SendMessagesResponse>) {
                    mvpView?.hideProgress()
                    // isSuccessful covers HTTP 2xx only; inside that, the body's isSuccess flag
                    // picks between logout and the server's message.
                    if (response.isSuccessful) {

                        val success = response.body()?.isSuccess
                        if (success!!) {
                            // The view is told of the logout with an empty string as its argument.
                            mvpView?.onLogout("")
                        } else
                            mvpView?.showMessage(response.body()?.message!!)

                    } else
                        try {
                            // A non-2xx error body is read as JSON and its "msg" field is shown; a
                            // parse error or a missing key falls into the catch below.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                }
            })
            // Storing under key 0 replaces any earlier logout call, so only the latest one is
            // cancelled on destroy.
            requestMap[0] = getIncidentCall
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        // Every stored entry is checked, and only calls that are not yet cancelled get cancel().
        requestMap.asSequence().forEach {
            val call = it.value
            if (!call.isCanceled) {
                call.cancel()
            }
        }
    }

}
