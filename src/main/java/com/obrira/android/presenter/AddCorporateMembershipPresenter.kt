/*
 * Sends a request to add a member and passes the result to the attached view. The request runs
 * only when the network is connected. Progress is shown before the call is queued, and each
 * callback hides it before passing on a success, a server message or an error. The pending call is
 * kept in requestMap under key 0 so that onDestroyPresenter can cancel it.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.AddCorporateMembershipContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MedHistoryResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddCorporateMembershipPresenter
(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) :
    BasePresenter<AddCorporateMembershipContract.AddMemberView>(),
    AddCorporateMembershipContract.Presenter
{

    // This context is used for the network check and for looking up strings.
    val context: Context = mContext

    override fun callAddCorporateMembership(
        firstName: String,
        lastname: String,
        gender: String,
        dob: String,
        relationId: Int?,
        memberId: Int
    ) {

        if (gpHelper.isNetworkConnected(context)) {
            // The value stored is the Call returned by apply, and each request replaces whatever
            // was already stored under key 0.
            requestMap[0] = ApiService.getInstance().let { api ->

                val body = hashMapOf<String, String>()

                // -1 means no existing member id is sent
                if (memberId != -1) {
                    body["Id"] = memberId.toString()
                }
                body["FirstName"] = firstName
                body["LastName"] = lastname
                body["DOB"] = dob
                body["Gender"] = gender
                // A null relationId is sent as the text "null", because calling toString on a null
                // Int? gives that.
                body["RelationId"] = relationId.toString()

                // Each callback path hides this again, so progress is shown and hidden in pairs.
                mvpView?.showProgress()
                api.callAddMember(
                    pref.getToken().toString().trim(),
                    body
                ).apply {
                    enqueue(object : Callback<MedHistoryResponse> {
                        override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                            mvpView?.hideProgress()

                            // Only a timeout, found as the failure or its cause, gets the generic
                            // message. Every other failure goes to onServerError.
                            if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                                mvpView?.showMessage(context.getString(R.string.unknownError))
                            } else
                                mvpView?.onServerError(t)
                        }

                        override fun onResponse(
                            call: Call<MedHistoryResponse>,
                            response: Response<MedHistoryResponse>
                        ) {
                            mvpView?.hideProgress()
                            // An HTTP success can still be a refusal: isSuccess decides between
                            // onAdded and a plain message, and both use the server's message text.
                            if (response.isSuccessful) {
                                val body = response.body()!!
                                if (body.isSuccess!!) mvpView?.onAdded(body.message!!)
                                else mvpView?.showMessage(body.message!!)

                            } else {
                                // The error body is read as JSON and its msg field is shown; if
                                // parsing fails or msg is missing, the exception goes to
                                // onServerError.
                                try {
                                    val jObjError =
                                        JSONObject(response.errorBody()?.string())
                                    mvpView?.showMessage(jObjError.getString("msg"))
                                } catch (e: Exception) {
                                    mvpView?.onServerError(e)
                                }
                            }
                        }
                    })
                }

            }
        } else {
            // When offline, no request is made and requestMap is left as it was.
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }

    }

    override fun onDestroyPresenter() {
        super.onDestroyPresenter()

        // Each stored call that is not already canceled gets canceled.
        for ((_, call) in requestMap) {
            if (!call.isCanceled) {
                call.cancel()
            }
        }
    }

}
