/*
 * Fetches the messages for one id and gives them to the view, newest first. callMessageDetails
 * checks connectivity, shows progress and enqueues an asynchronous request. Its callbacks hide
 * progress, then send a successful list to setMessagesAdapter, a refusal or error body to
 * showMessage, and other failures to onServerError. The pending call is kept under key 0 of
 * requestMap, and onDestroyPresenter walks that map to cancel any call not yet cancelled.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.MessagesContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MessagesResponse

import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.TimeZone

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessagesPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper): BasePresenter<MessagesContract.MessagesView>(), MessagesContract.Presenter {

    val context: Context = mContext

    override fun callMessageDetails(id: Int) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()
            mvpView?.showProgress()
            // The request carries the device's default time zone id, such as "Europe/Paris", along
            // with the id stored in pref.
            val call = apiService.callMessageDetails(id,"p",TimeZone.getDefault().id,pref.id)

            call.enqueue(object : Callback<MessagesResponse> {
                override fun onFailure(call: Call<MessagesResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A throwable that is, or is caused by, a SocketTimeoutException shows the
                    // generic text. Every other failure goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<MessagesResponse>, response: Response<MessagesResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val messagesResponse = response.body()
                        Log.d("mubi", "messages " + response.body().toString())
                        if (messagesResponse?.isSuccess!!) {


                            // The pattern has no zone part, so createdDate is read in the device's
                            // default time zone. The parse runs inside the comparator, so every
                            // comparison parses both values again.
                            val format= SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            // Newest messages first
                            val sortedValues = messagesResponse.messagesModel.sortedWith(compareByDescending{format.parse(it.createdDate)})

                            mvpView?.setMessagesAdapter(ArrayList(sortedValues), pref)

                        } else {
                            mvpView?.showMessage(messagesResponse.message!!)
                        }


                    }
                    else {
                        try {
                            // A non-2xx reply is expected to carry a JSON body with a msg string.
                            // A missing body, invalid JSON or a missing msg key all throw and fall
                            // through to onServerError.
                            val jObjError = JSONObject(response?.errorBody()!!.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Calling again replaces this entry, so only the most recent message request is
            // cancelled on destroy.
            requestMap.put(0, call)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        // Cancel all pending tasks.
        for ((_, value) in requestMap) {
            if (!value.isCanceled) {
                value.cancel()
            }
        }
    }

}
