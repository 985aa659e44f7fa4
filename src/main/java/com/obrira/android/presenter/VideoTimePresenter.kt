/*
 * Reports the start and end times of a video appointment to the server and relays each result to
 * the attached view. callVideoStartTime and callVideoEndTime build the same
 * AppointmentId/VideoTime map and handle responses identically; they differ only in the ApiService
 * endpoint, and both succeed through onVideoTime. Each method checks connectivity first, then
 * sends the call asynchronously with the stored token. The call is recorded in requestMap so
 * onDestroyPresenter can cancel it if it is still pending at teardown. A timeout shows a fixed
 * literal text here rather than a string resource.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.VideoTimeContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MedHistoryResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoTimePresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) :
    BasePresenter<VideoTimeContract.VideoTimeView>(),
    VideoTimeContract.Presenter {
    val context: Context = mContext

    /**
     * The teardown order is base cleanup, then cancelling every stored call not yet cancelled,
     * then hiding progress.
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

    override fun callVideoStartTime(id: String, time: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val map = HashMap<String, String>()
            map["AppointmentId"] = id
            map["VideoTime"] = time

            // The token is interpolated into a string and trimmed, so leading or trailing
            // whitespace never reaches the auth value passed to the endpoint.
            val token = ("${pref.getToken()}")
            val tokenFinal = token.trim()
            val auth = tokenFinal
            val call = ApiService.getInstance().callSaveVideoStartTime(auth, map)
            call.enqueue(object : Callback<MedHistoryResponse> {
                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    // Both outcomes below are HTTP 2xx; the body's isSuccess decides whether the
                    // view gets onVideoTime or the server's message.
                    if (response.isSuccessful) {
                        val model = response.body()!!
                        if (model.isSuccess!!) {
                            mvpView?.onVideoTime(model.message)
                        } else {
                            mvpView?.showMessage(model.message!!)

                        }
                    } else {
                        // The error body is parsed as JSON and its msg field displayed; a body
                        // that is not JSON or lacks msg falls through to onServerError.
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))

                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }

                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    // Only a failure that is, or is caused by, a SocketTimeoutException gets the
                    // fixed text; other throwables go to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage("something went wrong")
                    } else
                        mvpView?.onServerError(t)
                }
            })
            // Start and end share key 0. If end is sent while start is still pending, start's
            // entry is replaced, and onDestroyPresenter can then cancel only the end call.
            requestMap[0] = call

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Follows the same flow as callVideoStartTime but uses callSaveVideoEndTime. The view cannot
     * tell the two results apart, because both arrive through onVideoTime.
     */
    override fun callVideoEndTime(id: String, time: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val map = HashMap<String, String>()
            map["AppointmentId"] = id
            map["VideoTime"] = time

            val token = ("${pref.getToken()}")
            val tokenFinal = token.trim()
            val auth = tokenFinal
            val call = ApiService.getInstance().callSaveVideoEndTime(auth, map)
            call.enqueue(object : Callback<MedHistoryResponse> {
                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    if (response.isSuccessful) {
                        val model = response.body()!!
                        if (model.isSuccess!!) {
                            mvpView?.onVideoTime(model.message)
                        } else {
                            mvpView?.showMessage(model.message!!)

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

                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage("something went wrong")
                    } else
                        mvpView?.onServerError(t)
                }
            })
            requestMap[0] = call

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

}
