/*
 * Presenter for an allergy screen that makes four Retrofit web-service calls for the view: list
 * the user's allergies, delete one, add or update one, and load a global list in the user's
 * language. Each call first checks connectivity, shows progress, sends the trimmed token from
 * preferences and queues the request asynchronously. The callbacks all route results the same way:
 * a success flag leads to a view callback, a false flag to the server message, a non-2xx reply to
 * the "msg" field of the error body, and a transport failure to a timeout message or
 * onServerError. Each queued call is stored in requestMap under its own key so that
 * onDestroyPresenter can cancel it.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.activity.AllergyActivity
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.AllergyContract
import com.obrira.android.model.AllergyData
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.AllergyResponse

import java.net.SocketTimeoutException
import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllergyPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<AllergyContract.AllergyView>(), AllergyContract.Presenter {
    /**
     * Used for the connectivity check, for string resources, and in callGlobalAllergyWS as an
     * AllergyActivity.
     */
    val context: Context = mContext

    override fun callAllergyWS() {
        // Without a connection, no request is sent and the view only gets the no_internet message.
        if (gpHelper.isNetworkConnected(context)) {
            val user = ApiService.getInstance()

            // mvpView is checked before each use because the view may be detached by the time a
            // callback runs.
            if (mvpView != null) mvpView!!.showProgress()

            // The token is trimmed before sending, so stray whitespace stored with it does not
            // reach the server.
            val token = pref.token.toString().trim()
            val call = user.callAllergyListWS(token)
            call.enqueue(object : Callback<AllergyResponse> {
                override fun onResponse(call: Call<AllergyResponse>, response: Response<AllergyResponse>) {
                    if (mvpView != null)
                        // Progress is hidden before any branch, so success, server-reported
                        // failure and HTTP error paths all clear it.
                        mvpView!!.hideProgress()
                    if (response.isSuccessful) {

                        val resBean = response.body()
                        if (resBean!!.isSuccess!!) {
                            mvpView?.onAllergyLoad((resBean.allergyData))
                        } else {
                            mvpView?.showMessage((resBean.message!!))
                        }

                    } else {
                        try {
                            // If the error body is missing, is not JSON, or has no "msg" key, the
                            // exception is caught and passed to onServerError instead of a
                            // message.
                            val json_obj = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(json_obj.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }

                override fun onFailure(call: Call<AllergyResponse>, throwable: Throwable) {
                    if (mvpView != null)
                        mvpView!!.hideProgress()
                    // A failure whose cause is a SocketTimeoutException gets the generic message,
                    // and so does a timeout thrown directly as the throwable. Every other failure
                    // goes to onServerError.
                    if (throwable is SocketTimeoutException || throwable.cause is SocketTimeoutException) {
                        if (mvpView != null)
                            mvpView!!.showMessage((context.getString(R.string.unknownError)))
                    } else {
                        mvpView?.onServerError(throwable)
                    }
                }
            })
            // Keys 0 to 3 each belong to one method, so calling the same method again overwrites
            // its earlier entry.
            requestMap[0] = call

        } else
            if (mvpView != null)
                mvpView!!.showMessage(context.getString(R.string.no_internet))
    }

    override fun callDeleteAllergyWS(allergyId: Int, postion: Int) {
        if (gpHelper.isNetworkConnected(context)) {
            val user = ApiService.getInstance()

            if (mvpView != null) mvpView!!.showProgress()

            val token = pref.token.toString().trim()
            // The id is sent as a string, for example 12 becomes "12".
            val call = user.callDeleteAllergy(token, allergyId.toString())
            call.enqueue(object : Callback<AllergyResponse> {
                override fun onResponse(call: Call<AllergyResponse>, response: Response<AllergyResponse>) {
                    if (mvpView != null)
                        mvpView!!.hideProgress()
                    if (response.isSuccessful) {

                        val resBean = response.body()
                        if (resBean!!.isSuccess!!) {
                            // The list position passed in is handed back unchanged, so the view
                            // knows which row the deletion applies to.
                            mvpView?.onDeleteAllergy(postion, (resBean.message))
                        } else {
                            mvpView?.showMessage((resBean.message!!))
                        }

                    } else {
                        try {
                            val json_obj = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(json_obj.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }

                override fun onFailure(call: Call<AllergyResponse>, throwable: Throwable) {
                    if (mvpView != null)
                        mvpView!!.hideProgress()
                    if (throwable is SocketTimeoutException || throwable.cause is SocketTimeoutException) {
                        if (mvpView != null)
                            mvpView!!.showMessage((context.getString(R.string.unknownError)))
                    } else {
                        mvpView?.onServerError(throwable)
                    }
                }
            })
            // Key 1 holds the delete request for cancellation in onDestroyPresenter.
            requestMap[1] = call

        } else
            if (mvpView != null)
                mvpView!!.showMessage(context.getString(R.string.no_internet))
    }

    override fun callAddOrUpdateAllergyWS(allergy_name: String, actionType: Int, allergyId: Int, isOther: Boolean) {
        if (gpHelper.isNetworkConnected(context)) {
            val user = ApiService.getInstance()
            // For any actionType other than 0 or 2 the map stays empty, and a list holding one
            // empty map is still sent.
            val allergy = HashMap<String, String>()
            // 0 adds a new allergy, 2 updates the one with the given id
            if (actionType == 0) {
                allergy["Name"] = allergy_name
                allergy["IsOther"] = isOther.toString()
            } else if (actionType == 2) {
                allergy["Name"] = allergy_name
                allergy["Id"] = allergyId.toString()
                allergy["IsOther"] = isOther.toString()
            }
            // The body is a one-element list. For example, actionType 2, name "Peanut", id 7 and
            // isOther false give [{Name=Peanut, Id=7, IsOther=false}]. actionType 0 leaves out the
            // Id key.
            val allergyList = ArrayList<HashMap<String, String>>()
            allergyList.add(allergy)

            if (mvpView != null) mvpView!!.showProgress()

            val token = pref.token.toString().trim()
            val call = user.callAddAllergyWS(token, allergyList)
            call.enqueue(object : Callback<AllergyResponse> {
                override fun onResponse(call: Call<AllergyResponse>, response: Response<AllergyResponse>) {
                    if (mvpView != null)
                        mvpView!!.hideProgress()
                    if (response.isSuccessful) {

                        val resBean = response.body()
                        if (resBean!!.isSuccess!!) {

                            // On success the server message is shown, and then the list is
                            // reloaded through callAllergyWS. That call shows progress again and
                            // overwrites key 0 with the reload request.
                            mvpView?.showMessage((resBean.message!!))
                            callAllergyWS()

                        } else {
                            mvpView?.showMessage((resBean.message!!))
                        }

                    } else {
                        try {
                            val json_obj = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(json_obj.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }

                override fun onFailure(call: Call<AllergyResponse>, throwable: Throwable) {
                    if (mvpView != null)
                        mvpView!!.hideProgress()
                    if (throwable is SocketTimeoutException || throwable.cause is SocketTimeoutException) {
                        if (mvpView != null)
                            mvpView!!.showMessage((context.getString(R.string.unknownError)))
                    } else {
                        mvpView?.onServerError(throwable)
                    }
                }
            })
            // Key 2 holds the add or update request. Its follow-up reload is stored separately
            // under key 0.
            requestMap[2] = call

        } else
            if (mvpView != null)
                mvpView!!.showMessage(context.getString(R.string.no_internet))
    }


    override fun callGlobalAllergyWS(allergyData: AllergyData, isMainCheckNeeded: Int) {
        if (gpHelper.isNetworkConnected(context)) {
            val user = ApiService.getInstance()
            // The context must be an AllergyActivity, or this cast throws ClassCastException
            // before any request is made.
            val langCode = (context as AllergyActivity).getCurrentLanguage()
            // The language code "ar" maps to id 2, and every other language, for example "en",
            // maps to id 1.
            val langId = if (langCode.language == "ar") 2 else 1

            if (mvpView != null) mvpView!!.showProgress()

            val token = pref.token.toString().trim()
            val call = user.callGlobalAllergyListWS(token, langId)
            call.enqueue(object : Callback<AllergyResponse> {
                override fun onResponse(call: Call<AllergyResponse>, response: Response<AllergyResponse>) {
                    if (mvpView != null)
                        mvpView!!.hideProgress()
                    if (response.isSuccessful) {

                        val resBean = response.body()
                        if (resBean!!.isSuccess!!) {
                            // isMainCheckNeeded and allergyData are not used in the request. They
                            // are only passed back to the view along with the global list.
                            mvpView?.onGlobalAllergyLoad((resBean.allergyData), isMainCheckNeeded, allergyData)
                        } else {
                            mvpView?.showMessage((resBean.message!!))
                        }

                    } else {
                        try {
                            val json_obj = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(json_obj.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }

                override fun onFailure(call: Call<AllergyResponse>, throwable: Throwable) {
                    if (mvpView != null)
                        mvpView!!.hideProgress()
                    // A timeout is detected whether it is the throwable itself or its direct
                    // cause. Deeper nesting falls through to onServerError.
                    if (throwable is SocketTimeoutException || throwable.cause is SocketTimeoutException) {
                        if (mvpView != null)
                            mvpView!!.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(throwable)
                    }
                }
            })
            // Key 3 holds the global-list request.
            requestMap[3] = call

        } else
            if (mvpView != null)
                mvpView!!.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * The base cleanup runs first. Then every stored call not yet canceled is canceled, so its
     * callbacks stop reaching a view that is being destroyed.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            if (!value.isCanceled)
                value.cancel()
        }
    }

}
