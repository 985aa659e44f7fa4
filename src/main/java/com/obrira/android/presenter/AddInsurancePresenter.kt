/*
 * Sends a user's insurance details and fetches the list of corporate insurers through the shared
 * API service, reporting each outcome to the attached view. Each request first checks connectivity
 * through gpHelper and shows the no_internet message when offline. Otherwise it shows progress,
 * enqueues an asynchronous Retrofit call carrying the stored token, and keeps the call in
 * requestMap. Both callbacks hide progress before routing the result: a body flagged successful
 * goes to the view's success method, a flagged failure shows the body's message, and a non-2xx
 * response shows the msg field parsed from the error body. onDestroyPresenter cancels the kept
 * calls after the base cleanup.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.AddInsuranceContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.CorporateInsuranceResponse
import com.obrira.android.webservice.MedHistoryResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddInsurancePresenter(
    mContext: Context,
    val pref: PreferenceHelper,
    val gpHelper: GPHelper
) : BasePresenter<AddInsuranceContract.AddMemberView>(), AddInsuranceContract.Presenter {
    /**
     * Kept so the asynchronous callbacks can resolve string resources after the constructor has
     * returned.
     */
    val context: Context

    init {
        this.context = mContext
    }

    /**
     * Packs the seven inputs into one map under the server's field names and sends it as a
     * one-element list; selected_id is sent as its decimal text, so 7 becomes "7".
     */
    override fun callAddInsurance(
        selected_id: Int,
        selected_company: String,
        membership_id: String,
        firstName: String,
        lastname: String,
        postcode: String,
        dob: String
    ) {

        if (gpHelper.isNetworkConnected(context)) {
            val mApiInterface = ApiService.getInstance()
            val map = java.util.HashMap<String, String>()
            map["InsuranceNameID"] = selected_id.toString()
            map["CompanyName"] = selected_company
            map["FirstName"] = firstName
            map["LastName"] = lastname
            map["DOB"] = dob
            map["PostCode"] = postcode
            map["MembershipNumber"] = membership_id
            val arrayList = java.util.ArrayList<java.util.HashMap<String, String>>()
            arrayList.add(map)
            mvpView?.showProgress()
            // The token is converted with toString() and trimmed, so leading or trailing
            // whitespace in the stored value never reaches the request.
            val mCall = mApiInterface.callAddInsurance(pref.token.toString().trim(), arrayList)
            mCall.enqueue(object : Callback<MedHistoryResponse> {
                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A SocketTimeoutException, whether it is the throwable itself or found as its
                    // cause, gets the generic unknownError text. Every other failure goes to
                    // onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    mvpView?.hideProgress()
                    // isSuccessful covers HTTP status codes 200 to 299; inside that range the
                    // body's own isSuccess flag decides between onAddedInsurance and showing the
                    // server's message.
                    if (response.isSuccessful) {
                        val mModel = response.body()
                        if (mModel!!.isSuccess!!) {
                            mvpView?.onAddedInsurance(mModel.message)
                        } else {
                            mvpView?.showMessage(mModel.message!!)
                        }
                    } else {
                        try {
                            // The error body is read as JSON and its msg string is shown; a body
                            // that is not JSON or has no msg field throws, and that exception goes
                            // to onServerError instead.
                            val `object` = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(`object`.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }
            })
            // Stored under key 0 so onDestroyPresenter can cancel it; calling this method again
            // replaces the entry with the newer call.
            requestMap[0] = mCall
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Requests the corporate insurer list with only the token; on success the body's
     * conversationModel is passed to onCorporatesLoaded.
     */
    override fun callLoadCorporates() {
        if (gpHelper.isNetworkConnected(context)) {
            val mApiInterface = ApiService.getInstance()
            mvpView?.showProgress()
            val mCall = mApiInterface.callLoadCorporates(pref.token.toString().trim())
            mCall.enqueue(object : Callback<CorporateInsuranceResponse> {
                override fun onFailure(call: Call<CorporateInsuranceResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<CorporateInsuranceResponse>,
                    response: Response<CorporateInsuranceResponse>
                ) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val mModel = response.body()
                        if (mModel!!.isSuccess!!) {
                            mvpView?.onCorporatesLoaded(mModel.conversationModel)
                        } else {
                            mvpView?.showMessage(mModel.message!!)
                        }
                    } else {
                        try {
                            val `object` = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(`object`.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }
            })
            // Key 1 keeps this call apart from the insurance submission under key 0, so both can
            // be pending and cancelled together.
            requestMap[1] = mCall
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Runs the base cleanup first, then cancels every stored call not already cancelled; with
     * Retrofit, a cancelled call reports through onFailure rather than onResponse.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            val call = value
            if (!call.isCanceled) call.cancel()
        }
    }
}
