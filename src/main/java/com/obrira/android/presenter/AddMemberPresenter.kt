/*
 * Adds or edits a family member and loads the relation list through ApiService, reporting
 * progress, results and errors to the attached view. Each public method first checks connectivity
 * with gpHelper, shows progress, enqueues a Retrofit call carrying the trimmed stored token, and
 * stores that call in requestMap so onDestroyPresenter can cancel it. Both callbacks hide progress
 * before anything else. A body whose isSuccess is true goes to a view success method and a false
 * one goes to showMessage. An HTTP error shows the "msg" field of its JSON error body, and other
 * failures go to onServerError.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.AddMemberContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MedHistoryResponse
import com.obrira.android.webservice.RelationResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddMemberPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper)
    : BasePresenter<AddMemberContract.AddMemberView>(), AddMemberContract.Presenter {

    val context = mContext
    /**
     * Builds the request as a string map of form fields; on success the view receives
     * onAddedMember with the server's message.
     */
    override fun callAddMember(firstName: String, lastname: String, gender: String, dob: String, relationId: Int?,memberId:Int) {
        if (gpHelper.isNetworkConnected(context)) {
            val mService = ApiService.getInstance()

            val params = HashMap<String, String>()
            // A memberId of -1 leaves the Id field out of the request; any other value, such as
            // 12, is sent as Id "12".
            if (memberId!=-1)
            params["Id"] =memberId.toString()
            params["FirstName"] = firstName
            params["LastName"] = lastname
            params["DOB"] = dob
            params["Gender"] = gender
            params["RelationId"] = relationId.toString()

            mvpView?.showProgress()
            // The token is read from preferences, converted to text and trimmed of surrounding
            // whitespace before it is passed with the fields.
            val call: Call<MedHistoryResponse> = mService.callAddMember(pref.token.toString().trim(),
                    params)
            call.enqueue(object : Callback<MedHistoryResponse> {
                /**
                 * on fail case
                 */
                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout, passed directly as t or wrapped as the cause, gets the generic
                    // message; other failures go to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException)
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    else
                        mvpView?.onServerError(t)
                }

                /**
                 * on success case
                 */
                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    mvpView?.hideProgress()

                    if (response.isSuccessful) {

                        val response1 = response.body()
                        // Callbacks run after the request finishes, when mvpView may already be
                        // detached; the ?. calls then skip the view.
                        when (response1?.isSuccess!!) {
                            true -> mvpView?.onAddedMember(response1.message)
                            else -> mvpView?.showMessage(response1.message!!)
                        }
                    } else {
                        try {
                            // If the error body is missing, is not JSON or has no "msg" key, the
                            // thrown exception is caught and passed to onServerError.
                            val rootObject = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(rootObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Slot 0 holds the member request, and a later call replaces the entry, so
            // onDestroyPresenter cancels only the latest one.
            requestMap[0] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    override fun callRelationship() {
        if (gpHelper.isNetworkConnected(context)) {
            val mService = ApiService.getInstance()


            // The cast requires the context to be a BaseActivity, or it throws; Arabic ("ar")
            // selects language 2 and any other language selects 1, so "en" gives 1.
            val languageId =
                    if ((context as BaseActivity).currentLanguage.language.equals("ar"))
                        2
                    else
                        1


            mvpView?.showProgress()
            val call: Call<RelationResponse> = mService.callRelationWS(pref.token.toString().trim(), languageId)
            call.enqueue(object : Callback<RelationResponse> {
                /**
                 * on fail case
                 */
                override fun onFailure(call: Call<RelationResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException)
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    else
                        mvpView?.onServerError(t)
                }

                /**
                 * on success case
                 */
                override fun onResponse(call: Call<RelationResponse>, response: Response<RelationResponse>) {
                    mvpView?.hideProgress()

                    if (response.isSuccessful) {

                        val response1 = response.body()
                        when (response1?.isSuccess!!) {
                            // On success the view receives the list held in the pharmaciesData
                            // field of the relation response.
                            true -> mvpView?.onRelationLoad(response1.pharmaciesData)
                            else -> mvpView?.showMessage(response1.message!!)
                        }
                    } else {
                        try {
                            val rootObject = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(rootObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Slot 1 keeps the relation request separate from the member request in slot 0, so
            // both can be cancelled together.
            requestMap[1] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }


    /**
     * Runs the base teardown first, then cancels each stored call that is not already cancelled,
     * which stops any request still pending.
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
