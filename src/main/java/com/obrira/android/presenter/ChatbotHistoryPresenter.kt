/*
 * Fetches the chatbot conversation history and a PDF for a given id through Retrofit, and reports
 * each outcome to the attached view. Both requests follow the same path: check connectivity, show
 * progress, enqueue the call with the trimmed stored token, then hide progress and pass the result
 * to a data, message or error method of the view. Each enqueued call is kept in requestMap under
 * key 0 so that onDestroyPresenter can cancel it at teardown.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.ChatbotHistoryContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.ChatbotHitoryResponse
import com.obrira.android.webservice.HospitalResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is used for the connectivity check and to read the no_internet and unknownError
 * strings.
 */
class ChatbotHistoryPresenter (mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<ChatbotHistoryContract.ConversationView>(), ChatbotHistoryContract.Presenter {
    val context: Context = mContext

    override fun callData() {

        if (gpHelper.isNetworkConnected(context)) {
            val apiInterface = ApiService.getInstance()
            mvpView?.showProgress()
            Log.d("token", "" + pref.id)
            // The token is turned into text before trimming, so a null token is sent as the text
            // null.
            val call = apiInterface.callChatBotHistory(pref?.token.toString().trim())
            call.enqueue(object : Callback<ChatbotHitoryResponse> {
                override fun onResponse(call: Call<ChatbotHitoryResponse>, response: Response<ChatbotHitoryResponse>) {
                    mvpView?.hideProgress()
                    if (!response.isSuccessful) {
                        try {
                            // A non-2xx reply should carry a JSON error body with a msg field. A
                            // missing body, non-JSON text or an absent msg throws, and the catch
                            // sends that exception to onServerError.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    } else {

                        val responseData = response.body()
                        // A null body throws NullPointerException inside the callback. Past this
                        // check responseData is smart-cast to non-null, and a null message in the
                        // else branch throws the same way.
                        if (responseData?.isSuccess ?: throw NullPointerException()) {
                            mvpView?.setAdapter(responseData.conversationModel)
                        } else {
                            mvpView?.showMessage(responseData.message ?: throw NullPointerException())
                        }

                    }
                }

                override fun onFailure(call: Call<ChatbotHitoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout matches whether it is t itself or carried as the cause. Any other
                    // failure goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

            })
            // Key 0 is shared with callGetPdf, so a newer request replaces the older one here and
            // only the newest can be cancelled.
            requestMap[0] = call
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * Sends the id as text next to the token. On success setMia is called with nothing from the
     * response body.
     */
    override fun callGetPdf(id: Int) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiInterface = ApiService.getInstance()
            mvpView?.showProgress()
            Log.d("token", "" + pref.id)
            val call = apiInterface.getMiaPdf(pref?.token.toString().trim(), id.toString())
            call.enqueue(object : Callback<HospitalResponse> {
                override fun onResponse(call: Call<HospitalResponse>, response: Response<HospitalResponse>) {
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
                            mvpView?.setMia()
                        } else {
                            mvpView?.showMessage(responseData.message ?: throw NullPointerException())
                        }

                    }
                }

                override fun onFailure(call: Call<HospitalResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

            })
            requestMap[0] = call
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * Runs the base teardown first, then cancels each Call in requestMap that is not already
     * canceled, skipping values that are not Calls.
     */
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
