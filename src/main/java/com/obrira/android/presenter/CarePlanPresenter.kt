/*
 * Fetches the care plan, fetches the symptoms recorded for a date and AM/PM value, and saves
 * edited symptoms, each through a Retrofit call from ApiService that reports back to the attached
 * mvpView. Every request method first checks connectivity through gpHelper, then shows progress,
 * enqueues the call and stores it in requestMap under its own fixed key, so onDestroyPresenter can
 * cancel whatever is still stored. Responses are handled the same way each time: a success body
 * goes to an adapter setter or a message, a non-2xx body is parsed as JSON for its msg field, and
 * transport failures are split into timeouts and other errors. View calls go through mvpView?., so
 * the result is dropped when no view is attached.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.CarePlanContract
import com.obrira.android.model.CarePlanSymptomModel
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.CarePlanResponse
import com.obrira.android.webservice.CarePlanSymptomResponse
import com.obrira.android.webservice.SendMessagesResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CarePlanPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<CarePlanContract.AppointmentView>(), CarePlanContract.Presenter {

    /**
     * Holds the constructor context for the connectivity check and for resolving the no_internet
     * and unknownError strings, including from inside the callbacks.
     */
    val context : Context = mContext


    /**
     * Loads the care plan for the token stored in pref, trimmed of surrounding whitespace, and
     * hands the body's data to setCarePlanAdapter. When offline, only the no_internet message is
     * shown and no request is made.
     */
    override fun callGetCarePlan() {

        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()

            mvpView?.showProgress()
            val call = apiService.callGetCarePlan(pref.token.toString().trim())

            call.enqueue(object : Callback<CarePlanResponse> {
                override fun onResponse(call: Call<CarePlanResponse>, response: Response<CarePlanResponse>) {

                    // Progress is hidden before branching, so every server reply clears it,
                    // whether it is a success or an error.
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {

                        val imgRes = response.body()

                        // A successful response must carry a body, because the !! throws on null
                        // before the view is reached.
                        mvpView?.setCarePlanAdapter(imgRes!!.data)

                    } else {

                        try {
                            // The error body is expected to be JSON with a msg field, and that
                            // text is shown. A null or non-JSON body, or a missing msg key, throws
                            // here and is passed to onServerError instead.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }

                override fun onFailure(call: Call<CarePlanResponse>, t: Throwable) {

                    mvpView?.hideProgress()
                    // A failure that is, or is caused by, a socket timeout gets the generic
                    // unknown-error message. Every other throwable goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }
            })

            // Key 0 belongs to this request. Calling again replaces the stored call, so only the
            // latest fetch stays in requestMap.
            requestMap[0] = call
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * Fetches symptoms by pref.id rather than by the token, for one date and one ampm value, both
     * passed through unchanged.
     */
    override fun callGetSymptoms(date: String, ampm: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()

            mvpView?.showProgress()
            val call = apiService.callGetCarePlanSymptoms(pref.id.toString(), date, ampm)

            call.enqueue(object : Callback<CarePlanSymptomResponse> {
                override fun onResponse(call: Call<CarePlanSymptomResponse>, response: Response<CarePlanSymptomResponse>) {

                    // hideProgress is called inside each branch here instead of once up front, and
                    // both branches reach it.
                    if (response.isSuccessful) {

                        mvpView?.hideProgress()
                        val imgRes = response.body()
                        // isSuccess is read with !!, so a null body or a null flag throws. A false
                        // flag is not treated as an error and falls through to the template below
                        // instead of showing a message.
                        if (imgRes?.isSuccess!!) {
                            mvpView?.setSymptomsAdapter(imgRes.data)
                        } else {
                            // No stored symptoms: show an empty template for every category
                            val s = "{ \"Bleeding\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Collection Method\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Craving\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Digestion\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Fluid\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Hair\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Pain\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Skin\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Stool\" : [\n" +
                                    "  ],\n" +
                                    "  \"Temperature\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Weight\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Emotions\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Energy\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Mental\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Motivation\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Sleep\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Social\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Appointment\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Exercise\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Meditation\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Party\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Sex\" : [\n" +
                                    "\n" +
                                    "  ],\n" +
                                    "  \"Ailment\" : [ ],\n" +
                                    "  \"IUD\" : [ ],\n" +
                                    "  \"Injection\" : [ ],\n" +
                                    "  \"Medication\" : [ ],\n" +
                                    "  \"Patch\" : [ ],\n" +
                                    "  \"Pill\" : [ ],\n" +
                                    "  \"Ring\" : [ ],\n" +
                                    "  \"Tests\" : [ ]\n" +
                                    "}"
                            // The template goes to the same setter as a real result. It is built
                            // from 0, the template string and the requested date and ampm, so
                            // every category arrives with an empty list.
                            val carePlanSymptomModel = CarePlanSymptomModel(0, s, date, ampm)
                            mvpView?.setSymptomsAdapter(carePlanSymptomModel)
                        }
                    } else {

                        mvpView?.hideProgress()
                        try {

                            // Uses the same msg extraction as the care plan error path. A null
                            // error body also fails in JSONObject and ends in onServerError.
                            val jObjError = JSONObject(response.errorBody()?.string() ?: null)
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }

                override fun onFailure(call: Call<CarePlanSymptomResponse>, t: Throwable) {

                    mvpView?.hideProgress()
                    // A timeout counts only when it is the throwable itself or its direct cause. A
                    // timeout nested deeper goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }
            })

            // Key 1 keeps the symptom fetch apart from the care plan fetch, so both can be stored
            // and cancelled together.
            requestMap[1] = call
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * Saves symptoms as a string map with Id, SymptomString (the json text as given), AMPM and
     * SymptomDate, sent with the trimmed token. Nothing here validates id or json before sending.
     */
    override fun callUpdateSymptoms(id: String, json: String, date: String, ampm: String) {
        if (gpHelper.isNetworkConnected(context)) {

            val apiService = ApiService.getInstance()

            val params = HashMap<String, String?>()

            params["Id"] = id
            params["SymptomString"] = json
            params["AMPM"] = ampm
            params["SymptomDate"] = date


            mvpView?.showProgress()
            val call = apiService.callSaveCarePlanSymptoms(pref.token.toString().trim(), params)

            call.enqueue(object : Callback<SendMessagesResponse> {
                override fun onResponse(call: Call<SendMessagesResponse>, response: Response<SendMessagesResponse>) {

                    mvpView?.hideProgress()

                    Log.d("dev", "inside")
                    if (response.isSuccessful) {

                        val imgRes = response.body()
                        // A true flag shows a fixed success text. A false flag shows the server's
                        // message, which must be non-null because of the !!.
                        if (imgRes?.isSuccess!!) {
                            mvpView?.showMessage("Care Plan Symptoms saved successfully!")
                        } else {
                            mvpView?.showMessage(imgRes.message!!)
                        }
                    } else {
                        Log.d("dev", "inside1")
                        try {

                            val jObjError = JSONObject(response.errorBody()?.string() ?: null)
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }

                override fun onFailure(call: Call<SendMessagesResponse>, t: Throwable) {

                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }
            })

            // Key 2 keeps the save apart from the two fetches, so all three can be stored at once.
            requestMap[2] = call
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))

    }

    /**
     * Runs the base teardown first, then cancels each call left in requestMap whose isCanceled is
     * still false.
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
