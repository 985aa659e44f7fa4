/*
 * Fetches the user's corporate memberships and the list of corporates, and submits a new corporate
 * membership, reporting each result to the attached view. Each of the three request methods checks
 * connectivity, shows progress, and sends the trimmed stored token through an asynchronous
 * Retrofit call. The callback then hides progress and routes a flagged success, a flagged failure,
 * an error body or a thrown exception to different view methods. Every enqueued call is kept in
 * requestMap so that onDestroyPresenter can cancel it.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.CorporateMembershipContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.CorporateMembershipResponse
import com.obrira.android.webservice.CorporatesGetResonse
import com.obrira.android.webservice.SendMessagesResponse

import java.net.SocketTimeoutException
import java.util.HashMap

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CorporateMembershipPresenter(
    mContext: Context, val pref: PreferenceHelper,
    val gpHelper: GPHelper
) : BasePresenter<CorporateMembershipContract.MembershipView>(), CorporateMembershipContract.Presenter {
    /**
     * Used only for the connectivity check and for looking up string resources.
     */
    val context = mContext

    override fun callGetMemberships() {
        // Without a connection no request is made and progress is never shown; the view only
        // receives the no_internet text.
        if (gpHelper.isNetworkConnected(context)) {

            val complexApi = ApiService.getInstance()
            mvpView?.showProgress()
            Log.d("token", "${pref.getId()}")


            val call = complexApi.callGetCorporateMembership( pref.getToken().toString().trim())

            call.enqueue(object : Callback<CorporateMembershipResponse> {
                override fun onFailure(call: Call<CorporateMembershipResponse>, t: Throwable) {

                    // Progress is hidden first in both callbacks, so every completion path clears
                    // it before any message is shown.
                    mvpView?.hideProgress()
                    // A timeout, passed directly or carried as the cause, gets the generic
                    // unknownError text. Every other throwable goes to onServerError.
                    if(t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))

                    }else{
                        mvpView?.onServerError(t)

                    }
                }

                override fun onResponse(call: Call<CorporateMembershipResponse>, response: Response<CorporateMembershipResponse>) {
                    mvpView?.hideProgress()
                    // isSuccessful means an HTTP code from 200 to 299. A 401 or 500, for example,
                    // skips the body and goes to the error-body branch below.
                    if (response.isSuccessful) {
                        var resp: CorporateMembershipResponse? = response.body()

                        // The !! operators require a non-null body and isSuccess flag, and a
                        // non-null message when the flag is false. A null value there throws a
                        // NullPointerException, which this callback does not catch.
                        if (resp?.isSuccess!!) {

                            mvpView?.setAdapter(resp!!.conversationModel)
                        } else {
                            mvpView?.showMessage(resp!!.message!!)
                        }
                    } else {
                        // A body such as {"msg":"Invalid token"} shows "Invalid token". A body
                        // that is not JSON, or JSON without a msg key (getString throws
                        // JSONException), is caught and passed to onServerError instead.
                        try {
                            val json = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(json.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Each request kind has its own key (corporates 0, memberships 1, add 2); a newer call
            // replaces only the previous one of its own kind.
            requestMap.put(1, call)

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Follows the same flow as callGetMemberships, but a successful list goes to setCorporates.
     */
    override fun callGetCorporates() {
        if (gpHelper.isNetworkConnected(context)) {

            val complexApi = ApiService.getInstance()
            mvpView?.showProgress()
            Log.d("token", "${pref.getId()}")


            val call = complexApi.callGetCorporates( pref.getToken().toString().trim())

            call.enqueue(object : Callback<CorporatesGetResonse> {
                override fun onFailure(call: Call<CorporatesGetResonse>, t: Throwable) {

                    mvpView?.hideProgress()
                    if(t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))

                    }else{
                        mvpView?.onServerError(t)

                    }
                }

                override fun onResponse(call: Call<CorporatesGetResonse>, response: Response<CorporatesGetResonse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        var resp: CorporatesGetResonse? = response.body()

                        if (resp?.isSuccess!!) {

                            mvpView?.setCorporates(resp!!.conversationModel)
                        } else {
                            mvpView?.showMessage(resp!!.message!!)
                        }
                    } else {
                        try {
                            val json = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(json.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            requestMap.put(0, call)

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * The four arguments are sent unchecked as a form map under the exact key names the API
     * receives.
     */
    override fun callAddCorporateMembership(UserDOB: String, UserEmail: String, MembershipNumber: String, CorporateNameID: String) {
        if (gpHelper.isNetworkConnected(context)) {

            val complexApi = ApiService.getInstance()

            // The map is built before showProgress, so progress appears only once the request is
            // about to be enqueued.
            var map = HashMap<String,String>()
            map.put("UserDOB",UserDOB)
            map.put("UserEmail",UserEmail)
            map.put("MembershipNumber",MembershipNumber)
            map.put("CorporateNameID",CorporateNameID)

            mvpView?.showProgress()

            // The token is passed first and the field map second, matching the parameter order
            // callAddCorporateMembership expects.
            val call = complexApi.callAddCorporateMembership( pref.getToken().toString().trim(),map)

            call.enqueue(object : Callback<SendMessagesResponse> {
                override fun onFailure(call: Call<SendMessagesResponse>, t: Throwable) {

                    mvpView?.hideProgress()
                    if(t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))

                    }else{
                        mvpView?.onServerError(t)

                    }
                }

                override fun onResponse(call: Call<SendMessagesResponse>, response: Response<SendMessagesResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        var resp: SendMessagesResponse? = response.body()

                        if (resp?.isSuccess!!) {
                            // A successful add goes to onAdded rather than showMessage, so the
                            // view can tell completion apart from an ordinary notice.
                            mvpView?.onAdded(resp!!.message!!)
                        } else {
                            mvpView?.showMessage(resp!!.message!!)
                        }
                    } else {
                        try {
                            val json = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(json.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            requestMap.put(2, call)

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * The superclass cleanup runs first, and then every stored call that is not already cancelled
     * is cancelled. In Retrofit a cancelled enqueued call reports through onFailure, so the
     * handlers above can still run afterwards; their mvpView?. calls do nothing if the view is
     * null by then.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            // The isCanceled check skips calls that were already cancelled.
            if (!value.isCanceled)
                value.cancel()

        }
    }
}
