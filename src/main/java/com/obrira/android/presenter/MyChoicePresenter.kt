/*
 * Drives a choices screen. callGetChoiceList and callGetMyChoiceList each fetch a list with the
 * stored token and hand it to setChoicesAdapter or setMyChoicesAdapter. callUpdateMyChoiceList
 * posts the selected ids and calls setDone on success. Every method first checks connectivity and
 * shows no_internet when offline; otherwise it shows progress and enqueues a Retrofit call whose
 * callbacks hide progress before anything else. A body whose isSuccess is false has its message
 * shown, and a non-2xx reply has the msg field of its error body shown.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.MyChoiceContract
import com.obrira.android.model.MyChoiceSelectedModel
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MyChoiceResponse
import com.obrira.android.webservice.MyChoiceSelectedResponse
import com.obrira.android.webservice.SendMessagesResponse

import java.net.SocketTimeoutException

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Loads the full choice list and the user's selected choices, and saves a new selection. The choice
 * list and the save share one slot in requestMap; the selected-choices load has its own.
 */
class MyChoicePresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper): BasePresenter<MyChoiceContract.MessagesView>(), MyChoiceContract.Presenter {

    val context: Context = mContext

    override fun callGetChoiceList() {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()
            mvpView?.showProgress()
            val call = apiService.callGetChoiceList(pref.token)
            call.enqueue(object : Callback<MyChoiceResponse> {
                // A failure of this load only hides the progress, and the view gets no message or
                // error callback, unlike the save.
                override fun onFailure(call: Call<MyChoiceResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                }

                override fun onResponse(call: Call<MyChoiceResponse>, response: Response<MyChoiceResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val choiceResponse = response.body()

                        if (choiceResponse?.isSuccess!!) {
                            val data = choiceResponse.messagesModel
                            Log.d("mubi","inside" + data.size)
                            // This uses !! on mvpView instead of ?., so the callback expects a
                            // view to still be attached when the reply arrives.
                            mvpView!!.setChoicesAdapter(data)
                        } else {
                            mvpView?.showMessage(choiceResponse.message!!)
                        }
                    }
                    else {
                        try {
                            // The error body is parsed as JSON with a msg key. An absent body, bad
                            // JSON or a missing key throws and is reported through onServerError
                            // instead.
                            val jObjError = JSONObject(response?.errorBody()!!.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Key 0 is shared with the save request here, so starting either of them replaces
            // this entry. Only the most recent of the two is cancelled on destroy.
            requestMap.put(0, call)
        }
        else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    override fun callGetMyChoiceList() {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()
            mvpView?.showProgress()
            // This uses the same token as the full list but hits the user-specific endpoint, and
            // its result goes to setMyChoicesAdapter.
            val call = apiService.callGetUserChoiceList(pref.token)
            call.enqueue(object : Callback<MyChoiceSelectedResponse> {
                // As with the full list, a failure here only hides progress.
                override fun onFailure(call: Call<MyChoiceSelectedResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                }

                override fun onResponse(call: Call<MyChoiceSelectedResponse>, response: Response<MyChoiceSelectedResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val choiceResponse = response.body()

                        if (choiceResponse?.isSuccess!!) {
                            val data = choiceResponse.messagesModel
                            Log.d("mubi","inside" + data.size)
                            mvpView!!.setMyChoicesAdapter(data)
                        } else {
                            mvpView?.showMessage(choiceResponse.message!!)
                        }
                    }
                    else {
                        try {
                            val jObjError = JSONObject(response?.errorBody()!!.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // This uses its own key 1, so it does not overwrite the choice list or save call.
            requestMap.put(1, call)
        }
        else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Only the id of each selected model is sent, and its other fields are dropped. For ids 5 and
     * 7 the body becomes [{"Id":5}, {"Id":7}], because ArrayList.toString joins the text of each
     * JSONObject.
     */
    override fun callUpdateMyChoiceList(arrayList: java.util.ArrayList<MyChoiceSelectedModel>) {
        if (gpHelper.isNetworkConnected(context)) {
            val jsonList = java.util.ArrayList<JSONObject>()
            val apiService = ApiService.getInstance()
            // The loop keeps the order of arrayList, so the ids go out in the order they were
            // passed.
            for (i in arrayList)
            {
                val obj = JSONObject()
                obj.put("Id",i.id)
                jsonList.add(obj)
            }
            mvpView?.showProgress()
            // This guard only protects the log line. An empty selection is still sent, with the
            // body [].
            if (jsonList.isNotEmpty()) {
                Log.d("json",jsonList.get(0).toString())
            }
            // No charset is given, so OkHttp encodes the string as UTF-8 and sends the content
            // type as application/json; charset=utf-8.
            val main = RequestBody.create(MediaType.parse("application/json"),jsonList.toString())
            // Here the token is converted with toString and trimmed, whereas the two loads pass
            // pref.token unchanged.
            val call = apiService.callUpdateMyChoiceList(pref.token.toString().trim(),main)
            call.enqueue(object : Callback<SendMessagesResponse> {
                override fun onFailure(call: Call<SendMessagesResponse>, t:Throwable) {
                    mvpView?.hideProgress()
                    // A timeout, direct or wrapped as the cause, shows the generic text. Any other
                    // throwable goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<SendMessagesResponse>, response: Response<SendMessagesResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val messagesResponse = response.body()
                        if (messagesResponse?.isSuccess!!) {
                            // setDone is the only signal that the save worked, and nothing in the
                            // body is read besides isSuccess.
                            mvpView?.setDone()
                        }
                        else {
                            mvpView?.showMessage(messagesResponse.message!!)
                        }
                    }
                    else {
                        try {
                            val jObjError = JSONObject(response?.errorBody()!!.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            requestMap.put(0, call)
        }
        else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * super runs first, then each call still in requestMap is cancelled. Of the calls made here,
     * at most one is tracked under key 0 and one under key 1.
     */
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
