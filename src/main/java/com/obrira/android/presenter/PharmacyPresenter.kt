/*
 * Drives the pharmacy screen's network work: it loads, adds and deletes pharmacies through
 * ApiService and finds places through MapApiService, passing each outcome to the attached view.
 * Every public call first checks connectivity with gpHelper, then enqueues a Retrofit call whose
 * callbacks report through mvpView. mvpView is nullable, so each view call is skipped when it is
 * null. Each enqueued call is stored in the inherited requestMap under a fixed key, which lets
 * onDestroyPresenter cancel whatever is still pending. A name search chains into a nearby search:
 * the first result's coordinates feed callGetNearByPharmacies with isSearch set to 1.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log

import com.garvevex.wardeh.utils.GPHelper
import com.google.android.gms.maps.model.Marker
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.PharmaciesContract
import com.obrira.android.model.PharmacyPin
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.MapApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.LoginResponse
import com.obrira.android.webservice.PharmaciesResponse

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * pref supplies the auth token sent with the ApiService calls. gpHelper gates every request on
 * network state. The map lookups use gpHelper only for that connectivity check and never read
 * pref.
 */
class PharmacyPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) :
    BasePresenter<PharmaciesContract.PharmacyView>(),
    PharmaciesContract.Presenter {

    /**
     * Kept as a property so the callbacks, which run after the calling method has returned, can
     * still resolve string resources.
     */
    val context: Context = mContext

    /**
     * Loads the pharmacy list. A success body with isSuccess true passes pharmaciesData to
     * onLoadPharmacies, and false shows the server's message. A non-2xx reply shows the "msg"
     * field of its JSON error body.
     */
    override fun callPharmaciesWS() {
        if (gpHelper.isNetworkConnected(context)) {
            // The token is converted to a string and trimmed, so surrounding whitespace never
            // reaches the request.
            val call = ApiService.getInstance().callPharmaciesListWS(pref.token.toString().trim())

            // Progress is shown only after the call is built, and each callback path hides it
            // before reporting.
            mvpView?.showProgress()

            call.enqueue(object : Callback<PharmaciesResponse> {

                override fun onFailure(call: Call<PharmaciesResponse>, t: Throwable) {
                    mvpView?.hideProgress()

                    // A timeout, thrown directly or carried as the cause, gets the generic message.
                    // Any other failure goes to onServerError.
                    if (t is java.net.SocketTimeoutException || t.cause is java.net.SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<PharmaciesResponse>,
                    response: Response<PharmaciesResponse>
                ) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        // A successful status is taken to carry a body with a non-null isSuccess;
                        // the !! operators throw otherwise.
                        val responseBody = response.body()!!
                        when (responseBody.isSuccess!!) {
                            true -> {
                                mvpView?.onLoadPharmacies(responseBody.pharmaciesData)
                            }
                            false -> {
                                mvpView?.showMessage(responseBody.message!!)
                            }
                        }
                    } else {
                        try {
                            // A missing error body, text that is not JSON, or an object without
                            // "msg" all throw here and fall through to onServerError.
                            val errorBody = response.errorBody()?.string()
                            val jsonObject = JSONObject(errorBody)
                            mvpView?.showMessage(jsonObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Key 0 is shared with the two map lookups, so whichever of these three was enqueued
            // last is the one onDestroyPresenter can cancel.
            requestMap[0] = call

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * id identifies the pharmacy to the server as a string. position is never sent; it is only
     * passed back to onDeletePharmacy together with the server message.
     */
    override fun callDeletePharmaciesWS(id: Int, position: Int) {
        if (gpHelper.isNetworkConnected(context)) {
            val call =
                ApiService.getInstance().callDeletePharmaciesWS(pref.token.trim(), id.toString())

            mvpView?.showProgress()

            // The delete endpoint answers with LoginResponse, whose isSuccess and message drive
            // the same success, refusal and error branches as the list call.
            call.enqueue(object : Callback<LoginResponse> {

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    mvpView?.hideProgress()

                    if (t is java.net.SocketTimeoutException || t.cause is java.net.SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<LoginResponse>,
                    response: Response<LoginResponse>
                ) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val responseBody = response.body()!!
                        when (responseBody.isSuccess!!) {
                            true -> {
                                // message is passed on without the !! check that the false branch
                                // applies.
                                mvpView?.onDeletePharmacy(
                                    position,
                                    responseBody.message
                                )
                            }
                            false -> {
                                mvpView?.showMessage(responseBody.message!!)
                            }
                        }
                    } else {
                        try {
                            val errorBody = response.errorBody()?.string()
                            val jsonObject = JSONObject(errorBody)
                            mvpView?.showMessage(jsonObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Key 1 is used only by deletes, so a second delete enqueued before the first finishes
            // replaces the first one's entry.
            requestMap[1] = call

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * addMarker and its title must be non-null. The !! on title throws before progress is shown or
     * any request is made.
     */
    override fun callAddPharmaciesWS(addMarker: Marker?, vicinity: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()

            // Builds one record from the marker's title, its coordinates as decimal text and the
            // given vicinity. For example, a marker at 24.71, 46.67 yields Latitude "24.71" and
            // Longitude "46.67".
            val map = HashMap<String, String>()
            map["Name"] = addMarker?.title!!
            map["Latitude"] = addMarker.position?.latitude.toString()
            map["Longitude"] = addMarker.position?.longitude.toString()
            map["PharmacyAddress"] = vicinity

            // The endpoint takes a list, so the single record is wrapped in a one-element list.
            val list = ArrayList<HashMap<String, String>>()
            list.add(map)

            mvpView?.showProgress()

            val call = apiService.callAddPharmacy(pref.token.toString().trim(), list)
            call.enqueue(object : Callback<PharmaciesResponse> {

                    override fun onFailure(call: Call<PharmaciesResponse>, t: Throwable) {
                        mvpView?.hideProgress()
                        if (t is java.net.SocketTimeoutException || t.cause is java.net.SocketTimeoutException) {
                            mvpView?.showMessage(context.getString(R.string.unknownError))
                        } else {
                            mvpView?.onServerError(t)
                        }
                    }

                    override fun onResponse(
                        call: Call<PharmaciesResponse>,
                        response: Response<PharmaciesResponse>
                    ) {
                        mvpView?.hideProgress()
                        if (response.isSuccessful) {
                            val responseBody = response.body()!!
                            when (responseBody.isSuccess!!) {
                                true -> {
                                    // On success the server message is shown first, then
                                    // onAddPharmacy signals the view that the add finished.
                                    mvpView?.showMessage(responseBody.message!!)
                                    mvpView?.onAddPharmacy()
                                }
                                false -> mvpView?.showMessage(responseBody.message!!)
                            }
                        } else {
                            try {
                                val errorBody = response.errorBody()?.string()
                                val jsonObject = JSONObject(errorBody)
                                mvpView?.showMessage(jsonObject.getString("msg"))
                            } catch (e: Exception) {
                                mvpView?.onServerError(e)
                            }
                        }
                    }
                })
            // Key 2 is used only by adds.
            requestMap[2] = call

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Queries MapApiService for places of the given type around the given coordinates. The whole
     * PharmacyPin body is handed to setPinOnMap along with isSearch. isSearch is 1 when reached
     * from a name search and otherwise whatever the caller passes.
     */
    override fun callGetNearByPharmacies(
        type: String,
        latitude: String,
        longitude: String,
        isSearch: Int
    ) {
        if (gpHelper.isNetworkConnected(context)) {
            // The coordinates are joined as "lat,lng", so "24.71" and "46.67" become
            // "24.71,46.67". The 5000 is passed through unchanged.
            val call = MapApiService.getInstance()
                .getNearbyPlaces(type, "$latitude,$longitude", 5000)

            call.enqueue(object : Callback<PharmacyPin> {

                override fun onFailure(call: Call<PharmacyPin>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is java.net.SocketTimeoutException || t.cause is java.net.SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<PharmacyPin>,
                    response: Response<PharmacyPin>
                ) {
                    if (response.isSuccessful) {
                        Log.e("Response", response.body().toString())
                        // This response type has no isSuccess flag, so any successful status goes
                        // straight to the view, and a null body throws on the !!.
                        mvpView?.setPinOnMap(response.body()!!, isSearch)
                    } else {
                        try {
                            val errorBody = response.errorBody()?.string()
                            val jsonObject = JSONObject(errorBody)
                            mvpView?.showMessage(jsonObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            requestMap[0] = call

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Looks up places by name, then searches for the given type around the first hit. The
     * follow-up search goes through callGetNearByPharmacies, with its own connectivity check and
     * callbacks.
     */
    override fun callGetNearBySearchPharmacies(type: String, name: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val call = MapApiService.getInstance()
                .getNearbySearchPlaces(
                    name, "YOUR_GOOGLE_MAPS_API_KEY"
                )

            call.enqueue(object : Callback<PharmacyPin> {

                override fun onFailure(call: Call<PharmacyPin>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is java.net.SocketTimeoutException || t.cause is java.net.SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<PharmacyPin>,
                    response: Response<PharmacyPin>
                ) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        Log.e("Response", response.body().toString())
                        val results = response.body()!!.results
                        // An empty result list ends the chain with a no-result message instead of
                        // indexing results[0].
                        if (results.isEmpty()) {
                            mvpView?.showMessage(context.getString(R.string.no_result_found))
                        } else {
                            // Search around the first matching place
                            callGetNearByPharmacies(
                                type,
                                results[0].geometry.location.lat.toString(),
                                results[0].geometry.location.lng.toString(),
                                1
                            )
                        }
                    } else {
                        try {
                            val errorBody = response.errorBody()?.string()
                            val jsonObject = JSONObject(errorBody)
                            mvpView?.showMessage(jsonObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Also stored under key 0. Once the chained nearby call is enqueued from the callback,
            // it replaces this entry.
            requestMap[0] = call

        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Runs the base teardown first, then cancels every stored call that is not already cancelled.
     * Retrofit reports a cancelled call through onFailure rather than onResponse.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            // Only calls still held in requestMap can be cancelled here. An entry replaced under a
            // shared key is no longer reachable.
            if (!value.isCanceled) {
                value.cancel()
            }
        }
    }
}
