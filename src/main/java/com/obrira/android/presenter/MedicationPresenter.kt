/*
 * Runs the medication screen's server calls: loading the list, deleting an entry, adding or
 * updating one, and looking up names from typed text. Each call first checks connectivity through
 * gpHelper, sends the trimmed token from pref, enqueues the request asynchronously and stores the
 * Call in the inherited requestMap under its own fixed key, so onDestroyPresenter can cancel
 * anything still pending. Results, errors and progress changes go back to mvpView through
 * null-safe calls, since the view may be gone when a callback arrives. A successful add or update
 * starts a new list load.
 */
package com.obrira.android.presenter

import android.content.Context
import android.widget.Toast

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.MedicationContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MedHistoryResponse
import com.obrira.android.webservice.MedicationNameResponse
import com.obrira.android.webservice.MedicationResponse

import java.net.SocketTimeoutException

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is used for the connectivity check, string resources and the toast after a save.
 */
class MedicationPresenter(mContext: Context,val pref:PreferenceHelper,val gpHelper:GPHelper)
    : BasePresenter<MedicationContract.MedicationView>(), MedicationContract.Presenter {

    val context = mContext

    /**
     * Loads the medication list. The Call is stored under key 0 in requestMap.
     */
    override fun callMedicationWS() {
        if (gpHelper.isNetworkConnected(context)) {
            mvpView?.showProgress()
            val call = ApiService.getInstance().callMedicationWS(pref.getToken().trim())
            call.enqueue(object : Callback<MedicationResponse> {
                override fun onFailure(call: Call<MedicationResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A throwable that is, or is caused by, a socket timeout gets the generic
                    // message; every other failure goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException)
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    else
                        mvpView?.onServerError(t)
                }
                override fun onResponse(call: Call<MedicationResponse>, response: Response<MedicationResponse>) {
                    mvpView?.hideProgress()
                    // A 2xx status alone is not treated as success; the body's isSuccess flag then
                    // chooses between showing medicationModel and showing the server's message.
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body?.isSuccess!!)
                            mvpView?.setMedicationAdapter(body.medicationModel)
                        else
                            mvpView?.showMessage(body.message!!)
                    } else {
                        // For a non-2xx status, the error body is parsed as JSON and its "msg"
                        // field is shown. For example, an error body of {"msg":"x"} shows "x". If
                        // the body is absent, is not JSON or has no "msg", the thrown exception
                        // goes to onServerError instead.
                        try {
                            val ss = JSONObject(response.errorBody()?.string()).getString("msg")
                            mvpView?.showMessage(ss)
                        } catch (e: java.lang.Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            requestMap.put(0, call)
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * Only id is sent to the server. position is never sent; it is handed back to
     * onDeleteMedication with the server's message so the view knows which row the delete refers
     * to.
     */
    override fun callDeleteMedicationWS(id: Int, position: Int) {
        if (gpHelper.isNetworkConnected(context)) {
            mvpView?.showProgress()
            val call = ApiService.getInstance().callDeleteMedicationWS(pref.getToken().trim(), id.toString())
            call.enqueue(object : Callback<MedicationResponse> {
                override fun onFailure(call: Call<MedicationResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException)
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    else
                        mvpView?.onServerError(t)
                }
                override fun onResponse(call: Call<MedicationResponse>, response: Response<MedicationResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body?.isSuccess!!)
                            mvpView?.onDeleteMedication(position,body.message)
                        else
                            mvpView?.showMessage(body.message!!)
                    } else {
                        try {
                            val ss = JSONObject(response.errorBody()?.string()).getString("msg")
                            mvpView?.showMessage(ss)
                        } catch (e: java.lang.Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Deletes use key 3, so a pending delete is cancelled separately from the list load
            // under key 0.
            requestMap.put(3, call)
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * Sends one record wrapped in a one-element list. id is read only when isUpdate is true. For
     * example, an add with isUpdate false sends [{Name, Dosage, Quantity}], and an update adds Id
     * as a string to that same map.
     */
    override fun callAddOrUpdateMedicationWS(id: Int, name: String, dosage: String, quantity: String,isUpdate:Boolean) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService=ApiService.getInstance()

            val hm = HashMap<String, String>()
            hm["Name"] = name
            hm["Dosage"] = dosage
            hm["Quantity"] = quantity

            if(isUpdate)
                hm["Id"] = id.toString()

            val hmArray=ArrayList<HashMap<String,String>>()
            hmArray.add(hm)

            // Progress is shown only after the map is built, just before the request is enqueued.
            mvpView?.showProgress()
            val call = apiService.callAddOrUpdateMedication(pref.getToken().trim(),hmArray)
            call.enqueue(object : Callback<MedHistoryResponse> {
                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException)
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    else
                        mvpView?.onServerError(t)
                }
                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val body = response.body()
                        // On success, the toast is shown through the context rather than mvpView.
                        // callMedicationWS then reloads the list; it does its own connectivity
                        // check and shows its own progress.
                        if (body?.isSuccess!!){
                            Toast.makeText(context,body.message.toString(),Toast.LENGTH_SHORT).show()
                            callMedicationWS()
                        }
                        else
                            mvpView?.showMessage(body.message!!)
                    } else {
                        try {
                            val ss = JSONObject(response.errorBody()?.string()).getString("msg")
                            mvpView?.showMessage(ss)
                        } catch (e: java.lang.Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Add and update share key 2.
            requestMap.put(2, call)
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * The parameter toString holds the search text and is sent under "Medication". Unlike the
     * other calls, this one never calls showProgress, and onResponse never calls hideProgress.
     */
    override fun callMedicationNames(toString: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService=ApiService.getInstance()
            val hm = HashMap<String, String>()
            hm["Medication"] = toString

            val call = apiService.callMedicationName(pref.getToken().trim(),hm)
            call.enqueue(object : Callback<MedicationNameResponse> {
                override fun onFailure(call: Call<MedicationNameResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException)
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    else
                        mvpView?.onServerError(t)
                }
                override fun onResponse(call: Call<MedicationNameResponse>, response: Response<MedicationNameResponse>) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        // When isSuccess is false, nothing is shown to the user. Only a successful
                        // body passes its surgeryData to onLoadMedicationName.
                        if (body?.isSuccess!!){
                            mvpView?.onLoadMedicationName(body.surgeryData)
                        }
                    } else {
                        try {
                            val ss = JSONObject(response.errorBody()?.string()).getString("msg")
                            mvpView?.showMessage(ss)
                        } catch (e: java.lang.Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Name lookups use key 1.
            requestMap.put(1, call)
        } else
            mvpView?.showMessage(context.getString(R.string.no_internet))
    }

    /**
     * Runs the base teardown first, then cancels each stored call that is not already cancelled. A
     * request that is still in flight when it is cancelled reports through its onFailure callback.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            if (!value.isCanceled)
                value.cancel()
        }
    }
}
