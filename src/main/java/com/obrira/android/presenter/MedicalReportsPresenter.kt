/*
 * Fetches lab reports for the logged-in user, either as a list or as one report chosen by id. Each
 * request reads the token from preferences, trims it, shows progress and enqueues a Retrofit call.
 * Its callbacks hide progress and then route the result to onLabReportsGet or onLabReportGetById,
 * a message, or onServerError. Without a network connection no request is sent and the no_internet
 * text is shown. onDestroyPresenter cancels whichever of the two stored calls are still live.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.MedicalReportsContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MedicalReportsImageResponse
import com.obrira.android.webservice.MedicalReportsResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter for the lab report list and for single reports. Both requests share the same outcome
 * handling, and each has its own slot in requestMap.
 */
class MedicalReportsPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<MedicalReportsContract.AddMemberView>(), MedicalReportsContract.Presenter {

    /**
     * Used for the connectivity check and to resolve the unknownError and no_internet texts.
     */
    val context: Context = mContext

    override fun callGetLabReports() {
        if (gpHelper.isNetworkConnected(context)) {
            val api = ApiService.getInstance()
            mvpView?.showProgress()
            // The token is converted with toString and trimmed before sending, so surrounding
            // whitespace never reaches the request.
            val token = pref.getToken().toString()
            val getIncidentCall: Call<MedicalReportsResponse>
            getIncidentCall = api.callGetLabReports(token.trim())
            getIncidentCall.enqueue(object : Callback<MedicalReportsResponse> {
                override fun onFailure(call: Call<MedicalReportsResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A failure that is, or is caused by, a SocketTimeoutException shows
                    // unknownError. Any other throwable is passed to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(this@MedicalReportsPresenter.context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<MedicalReportsResponse>, response: Response<MedicalReportsResponse>) {
                    mvpView?.hideProgress()
                    // Two levels decide the outcome: an HTTP 2xx status, then the body's isSuccess
                    // flag; only both together hand the model to the view.
                    if (response.isSuccessful) {

                        val success = response.body()?.isSuccess
                        if (success!!) {
                            // The list model from the body goes to onLabReportsGet; when isSuccess
                            // is false, the body's message is shown instead.
                            mvpView?.onLabReportsGet(response.body()?.model!!)
                        } else
                            mvpView?.showMessage(response.body()?.message!!)

                    } else
                        try {
                            // For a non-2xx status the error body is parsed as JSON and its "msg"
                            // field is shown; unreadable JSON or a missing "msg" key goes to
                            // onServerError via the catch.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                }
            })
            // Slot 0 holds the list request; callGetLabReportById uses slot 1, so both are
            // cancelled on destroy.
            requestMap[0] = getIncidentCall
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * reportId is passed to the API unchanged, next to the trimmed token; progress and failure
     * handling match callGetLabReports.
     */
    override fun callGetLabReportById(reportId: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val api = ApiService.getInstance()
            mvpView?.showProgress()
            val token = pref.getToken().toString()

            val getIncidentCall: Call<MedicalReportsImageResponse>
            // The response type differs from the list call, so this result reaches the view
            // through its own callback, onLabReportGetById.
            getIncidentCall = api.callGetLabReportsById(token.trim(), reportId)
            getIncidentCall.enqueue(object : Callback<MedicalReportsImageResponse> {
                override fun onFailure(call: Call<MedicalReportsImageResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout, direct or as the cause, shows unknownError text; any other
                    // throwable goes to onServerError, the same as for the list request.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(this@MedicalReportsPresenter.context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<MedicalReportsImageResponse>, response: Response<MedicalReportsImageResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {

                        val success = response.body()?.isSuccess
                        if (success!!) {
                            // The single-report model goes to onLabReportGetById; a false
                            // isSuccess shows the body's message instead.
                            mvpView?.onLabReportGetById(response.body()?.model!!)
                        } else
                            mvpView?.showMessage(response.body()?.message!!)

                    } else
                        try {
                            // Error bodies are handled the same way as in the list request: the
                            // JSON "msg" field is shown, and any exception is reported through
                            // onServerError.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                }
            })
            // Slot 1 keeps this call apart from the one callGetLabReports stores in slot 0.
            requestMap[1] = getIncidentCall
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * Runs after the base teardown, walks both slots and cancels each call that is not already
     * cancelled, so neither request is left running once the presenter is destroyed.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        requestMap.asSequence().forEach {
            val call = it.value
            if (!call.isCanceled) {
                call.cancel()
            }
        }
    }

}
