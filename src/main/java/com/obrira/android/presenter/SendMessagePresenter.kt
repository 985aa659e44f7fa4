/*
 * Posts a message, either new or a reply, to the web service and tells the attached view the
 * result. callSendMessage checks connectivity, packs its arguments into a string map, shows
 * progress and enqueues the Retrofit call with the trimmed token. The callback hides progress and
 * routes success, a server-side refusal or an error to the view. The call is kept in the inherited
 * requestMap so that onDestroyPresenter can cancel it.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.SendMessageContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.ApiInterface
import com.obrira.android.webservice.SendMessagesResponse

import java.net.SocketTimeoutException
import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendMessagePresenter(mContext: Context, pref: PreferenceHelper, gpHelper: GPHelper) :
    BasePresenter<SendMessageContract.SendMessageView>(), SendMessageContract.Presenter {


    val pref = pref
    val gpHelper = gpHelper
    val context: Context = mContext


    /**
     * Every argument is sent as a string. Ints and booleans go through toString, so parentId 12
     * and isReply true become "12" and "true". CreatedDate is passed through unchanged, so its
     * format is whatever the caller supplies.
     */
    override fun callSendMessage(
        message: String,
        parentId: Int,
        messageTo: Int,
        title: String,
        CreatedDate: String,
        isReply: Boolean,
        isThreadClose: Boolean
    ) {
        if (gpHelper.isNetworkConnected(context)) {
            var apiService: ApiInterface = ApiService.getInstance()
            Log.d("dbg", "reply2 : " + isReply.toString())
            val postData = HashMap<String, String>()
            postData.put("ParentID", parentId.toString())
            postData.put("MessageTo", messageTo.toString())
            postData.put("Title", title)
            postData.put("Message", message)
            postData.put("CreatedDate", CreatedDate)
            postData.put("IsReply", isReply.toString())
            postData.put("IsThreadClose", isThreadClose.toString())

            mvpView?.showProgress()
            val token = pref.getToken().toString().trim()
            val apiCall: Call<SendMessagesResponse> = apiService.callSendMessage(token, "p",postData)
            apiCall.enqueue(object : Callback<SendMessagesResponse> {
                override fun onFailure(call: Call<SendMessagesResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t?.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<SendMessagesResponse>,
                    response: Response<SendMessagesResponse>
                ) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        // On success the body's message goes to onSendMesssage without !!, so it
                        // may be null there. The refusal branch below forces it non-null and
                        // throws if it is missing.
                        if (response.body()!!.isSuccess!!) {
                            mvpView?.onSendMesssage(response.body()!!.message)
                        } else {
                            mvpView?.showMessage(response.body()!!.message!!)
                        }
                    } else {
                        // A non-2xx reply's error body is parsed as JSON for its msg field.
                        // Anything unparsable or lacking msg ends in onServerError.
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
            // Key 0 holds the latest send, so a second send made before the first finishes
            // replaces it in the map.
            requestMap[0] = apiCall
        } else mvpView?.showMessage(context.getString(R.string.no_internet))
    }


    /**
     * After the base cleanup, cancels each stored call that is not already cancelled.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            if (!value.isCanceled) value.cancel()
        }
    }
}
