/*
 * Fetches two blog lists for the home screen and passes the results to the attached view. Each
 * fetch method checks connectivity through gpHelper, builds a Retrofit call with the trimmed
 * stored token, enqueues it and records it in requestMap under its own key. The callbacks send a
 * successful list to setAdapter or setSpecificAdapter, and every other outcome to showMessage or
 * onServerError. onDestroyPresenter later goes through requestMap and cancels any call not yet
 * cancelled, so it has to run when the screen is torn down. All view calls use safe calls, so they
 * do nothing while mvpView is null.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log
import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.HomeContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.BlogResponse
import java.net.SocketTimeoutException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomePresenter(mContext: Context, val pref : PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<HomeContract.MembershipView>(), HomeContract.Presenter {

    /**
     * Used both for the connectivity check and for resolving the string resources shown in error
     * messages.
     */
    val context = mContext
    override fun callGetBlog() {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()
            val call: Call<BlogResponse?>?

            Log.d("token", "${pref.id}")
            // Leading or trailing whitespace in the stored token is removed before it is sent.
            call = apiService.callGetBlogs(pref.token.toString().trim())
            call.enqueue(object : Callback<BlogResponse?> {
                override fun onResponse(call: Call<BlogResponse?>, response: Response<BlogResponse?>) {

                    if (response.isSuccessful) {
                        // A 2xx response still carries its own success flag, and when that flag is
                        // false the server's message is shown instead of a list.
                        if (response.body()!!.isSuccess!!) {

                            // The returned data is copied into a new ArrayList before it is handed
                            // to the view.
                            mvpView?.setAdapter(ArrayList(response.body()!!.data))
                        } else {

                            mvpView?.showMessage(response.body()!!
                                .message!!)
                        }

                    } else {

                        // Non-2xx responses are read as a JSON error body with a msg field. For
                        // example, a 401 carrying a msg shows that text, but an empty body,
                        // non-JSON text or a missing msg key throws, and that exception goes to
                        // onServerError.
                        try {
                            val jsonObject = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jsonObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }

                override fun onFailure(call: Call<BlogResponse?>, t: Throwable) {
                    // Both the throwable and its cause are checked, so a SocketTimeoutException
                    // passed directly as t also gets the generic message.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {

                        mvpView?.onServerError(t)
                    }
                }

            })


            // The call is tracked so onDestroyPresenter can cancel it. Each blog fetch uses its
            // own key, so both calls stay tracked.
            requestMap[100] = call
        } else {

            // Without a network no request is made or tracked, and only the no_internet message is
            // shown.
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Follows the same flow as callGetBlog but uses callGetSpecificBlogs, and a successful list
     * goes to setSpecificAdapter instead of setAdapter.
     */
    override fun callGetSpecificBlogs() {
        if (gpHelper.isNetworkConnected(context)) {
            val apiService = ApiService.getInstance()
            val call: Call<BlogResponse?>?
            Log.d("token", "${pref.id}")
            call = apiService.callGetSpecificBlogs(pref.token.toString().trim())
            call.enqueue(object : Callback<BlogResponse?> {
                override fun onResponse(call: Call<BlogResponse?>, response: Response<BlogResponse?>) {
                    if (response.isSuccessful) {
                        if (response.body()!!.isSuccess!!) {

                            mvpView?.setSpecificAdapter(ArrayList(response.body()!!.data))
                        } else {

                            mvpView?.showMessage(response.body()!!.message!!)
                        }

                    } else {

                        try {
                            val jsonObject = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jsonObject.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }

                override fun onFailure(call: Call<BlogResponse?>, t: Throwable) {
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {

                        mvpView?.onServerError(t)
                    }
                }

            })


            // Uses its own key so the call tracked by callGetBlog is kept.
            requestMap[101] = call
        } else {

            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Runs the base cleanup first, then cancels each call recorded in requestMap, whichever fetch
     * method stored it.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        // Cancel every request still pending
        val iterator: Iterator<Map.Entry<Int, Any>> = requestMap.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            // The cast assumes every value in requestMap is a Retrofit Call, and any other value
            // would throw ClassCastException here.
            val obj: Call<*> = next.value as Call<*>
            if (!obj.isCanceled) {
                obj.cancel()
            }
        }
    }
}
