/*
 * Changes the account password through one Retrofit request and reports the outcome to the
 * attached view. The new password is stored in pref only when the server reports success. The
 * request is tracked in requestMap under key 0 so onDestroyPresenter can cancel it. Error replies
 * and failures follow the same msg parsing and timeout split as CarePlanPresenter.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.ChangePasswordContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MedHistoryResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePassPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<ChangePasswordContract.ChangePassView>(), ChangePasswordContract.Presenter {

    val context : Context = mContext

    /**
     * Sends the old, new and confirmation values as given. No local check compares new with conf,
     * so a mismatch is reported only through a reply with isSuccess false.
     */
    override fun callChangePass(old: String, new: String, conf: String) {

        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()

            val params = HashMap<String, String?>()

            params["OldPassword"] = old
            params["NewPassword"] = new
            params["ConfirmPassword"] = conf


            mvpView?.showProgress()
            // Authenticated with the trimmed stored token, like the care plan fetch and the
            // symptom save.
            val call = apiService.callChangePass(pref.token.toString().trim(), params)

            call.enqueue(object : Callback<MedHistoryResponse> {
                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {

                    mvpView?.hideProgress()
                    if (response.isSuccessful) {

                        val imgRes = response.body()
                        if (imgRes?.isSuccess!!) {
                            // On success the new password is kept and the server's message is
                            // handed to onPassChanged; on failure it goes to showMessage.
                            pref.password = new
                            mvpView?.onPassChanged(imgRes.message)
                        } else {
                            mvpView?.showMessage(imgRes.message!!)
                        }
                    } else {

                        try {
                            // A non-2xx reply shows the msg from its JSON body. A null, unparsable
                            // or msg-less body goes to onServerError instead.
                            val jObjError = JSONObject(response.errorBody()?.string() ?: null)
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }

                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {

                    mvpView?.hideProgress()
                    // A timeout counts only when it is the throwable itself or its direct cause.
                    // Every other failure goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }
            })
            // A repeated change request replaces the call stored under key 0.
            requestMap[0] = call
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))

    }

    /**
     * Runs the base teardown first, then cancels the stored request if it is not already
     * cancelled.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            if (!value.isCanceled) {
                value.cancel()
            }
        }
    }
}
