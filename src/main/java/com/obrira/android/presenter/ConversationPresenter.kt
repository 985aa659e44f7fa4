/*
 * Loads the user's conversations from the server, orders them by creation time and hands them to
 * the view as an ArrayList. The request carries the trimmed token, the user id, the fixed value
 * "p" and the device's default time-zone id. Progress is shown before enqueueing and hidden in
 * either callback. Error replies, failures and missing connectivity become view messages or
 * onServerError calls. The pending call is kept in requestMap under key 0 so onDestroyPresenter
 * can cancel it.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.ConversationsContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.ConversationResponse

import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.TimeZone

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConversationPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<ConversationsContract.ConversationView>(), ConversationsContract.Presenter {
    val context: Context = mContext

    override fun callConversations() {

        if (gpHelper.isNetworkConnected(context)) {
            val apiInterface = ApiService.getInstance()
            mvpView?.showProgress()
            Log.d("token", "" + pref.id)
            // TimeZone.getDefault().id is the device's zone name, such as Europe/London, not an
            // offset.
            val call = apiInterface.callConversations(pref?.token.toString().trim(), pref.id, "p",TimeZone.getDefault().id)
            call.enqueue(object : Callback<ConversationResponse> {
                override fun onResponse(call: Call<ConversationResponse>, response: Response<ConversationResponse>) {
                    mvpView?.hideProgress()
                    if (!response.isSuccessful) {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    } else {

                        val responseData = response.body()
                        if (responseData?.isSuccess ?: throw NullPointerException()) {
                            // The pattern has no zone, so the text is read in the device's default
                            // zone. parse(String) ignores trailing text such as fractional
                            // seconds, but a createdDate that does not start with this layout
                            // throws ParseException, which nothing here catches.
                            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                            // newest conversations first
                            val miaProfileList = responseData.conversationModel.sortedByDescending { sdf.parse(it.createdDate) }
                                    // sortedByDescending is stable, so equal timestamps keep the
                                    // server's order. The result is copied into a new ArrayList.
                                    mvpView?.setConversationAdapter(ArrayList(miaProfileList))
                        } else {
                            mvpView?.showMessage(responseData.message ?: throw NullPointerException())
                        }

                    }
                }

                override fun onFailure(call: Call<ConversationResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout, passed directly or carried as the cause, shows the generic
                    // message. Everything else goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

            })
            // Only one call is stored, under key 0, so calling again replaces the entry.
            requestMap[0] = call
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))

    }

    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        var isCanceled: Boolean
        for ((_, value) in requestMap) {
            if (value is Call<*>) {
                isCanceled = value.isCanceled
                if (isCanceled == false) {
                    value.cancel()
                }
            }
        }
    }
}
