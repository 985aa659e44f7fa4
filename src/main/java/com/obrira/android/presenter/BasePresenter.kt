/*
 * Sends one activity log entry to the server through ApiService when the device has a network
 * connection, and does nothing otherwise. callLogWS builds a string map with a timestamp, a fixed
 * controller value and the caller's action and message, then sends it with the stored token. The
 * request runs asynchronously through Retrofit's enqueue, and its result only reaches the debug
 * log.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log
import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.base.BaseView
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.SendMessagesResponse
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BasePresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : BaseView.Presenter {
    /**
     * Kept from the constructor so the network check can run on each call.
     */
    val context: Context

    init {
        context = mContext
    }

    override fun callLogWS(action: String, message: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()
            val date = Date()
            // The pattern gives local time with a numeric zone offset, so 14:05:09 in a zone two
            // hours ahead of UTC ends in T14:05:09+0200; Locale.US keeps the digits ASCII whatever
            // the device locale.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
            val res = dateFormat.format(date)
            val map = HashMap<String, String>()
            map.put("ActivityTime", res)
            map.put("Data", "")
            map.put("Controller", "Android")
            map.put("Action", action)
            map.put("Message", message)
            // The token is turned into a string and trimmed of surrounding whitespace before it is
            // passed as the first argument.
            val call = apiService.callLogWS(pref.token.toString().trim(), map)
            call.enqueue(object : Callback<SendMessagesResponse> {
                override fun onResponse(call: Call<SendMessagesResponse>, response: Response<SendMessagesResponse>) {
                    if (response.isSuccessful) {
                        val response1 = response.body()!!
                        // Only a body whose success flag is true gets its message logged.
                        if (response1.isSuccess!!) {
                            val dt= SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            var formatter=  SimpleDateFormat("MMM dd,yyyy  hh:mm a")
                            Log.d("result",response1.message.toString())
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string()!!)
                        } catch (e: Exception) {
                        }
                    }
                }

                override fun onFailure(call: Call<SendMessagesResponse>, t: Throwable) {
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {

                    }
                }
            })
        }
    }
}
