/*
 * Sends a rating and written feedback for an appointment to the server, then reports the outcome
 * to the attached view. callVideoFeedbackSend first checks connectivity and builds a field map. It
 * then sends an asynchronous Retrofit call using the stored token and keeps that call in
 * requestMap, so onDestroyPresenter can cancel it if it is still pending. Server success, a
 * server-reported failure, an HTTP error and a transport failure each go to a different view
 * method.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.VideoFeedbackContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MedHistoryResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The Context is used for string resources and the network check; pref supplies the token and
 * gpHelper the connectivity test.
 */
class VideoFeedBackPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) :
    BasePresenter<VideoFeedbackContract.VideoTimeView>(),
    VideoFeedbackContract.Presenter {
    val context: Context = mContext

    /**
     * Runs the base teardown first, then cancels each stored call not already cancelled, then
     * hides progress; the ?. skips view calls when mvpView is null.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            if (value != null)
                if (!value.isCanceled)
                    value.cancel()
        }
        mvpView?.hideProgress()
    }

    override fun callVideoFeedbackSend(id: String, rating: Int, feedback: String) {
        // With no connection, no request is built and the view only receives the no_internet
        // string.
        if (gpHelper.isNetworkConnected(context)) {
            val map = HashMap<String, String>()
            map["AppointmentId"] = id
            // The rating is sent as decimal text, so 4 becomes "4".
            map["Rating"] = rating.toString()
            map["Feedback"] = feedback

            val token = ("${pref.getToken()}")
            val tokenFinal = token.trim()
            val auth = tokenFinal
            val call = ApiService.getInstance().callVideoFeedbackSend(auth, map)
            call.enqueue(object : Callback<MedHistoryResponse> {
                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    if (response.isSuccessful) {
                        val model = response.body()!!
                        // Both branches arrive as HTTP success; isSuccess in the body decides
                        // between onFeedback and showing the server's message.
                        if (model.isSuccess!!) {
                            mvpView?.onFeedback(model.message)
                        } else {
                            mvpView?.showMessage(model.message!!)

                        }
                    } else {
                        // A non-2xx reply is read as JSON and its msg shown; if the body is not
                        // JSON or has no msg, the exception goes to onServerError instead.
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))

                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }

                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    // A timeout, thrown directly or carried as the cause, gets the generic message.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else
                        mvpView?.onServerError(t)
                }
            })
            // Key 0 is reused, so a second send replaces the first entry, and only the latest call
            // stays reachable for cancellation.
            requestMap[0] = call

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

}
