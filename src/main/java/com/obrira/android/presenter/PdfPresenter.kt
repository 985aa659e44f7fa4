/*
 * Uploads to the server for the signed-in user in two forms: a file sent as one multipart part, or
 * an email subject and body sent as a string map. Each method builds its request, enqueues it on
 * the ApiService instance with the stored token, and records the resulting Call in requestMap
 * under key 0. onDestroyPresenter later walks requestMap and cancels every recorded call that has
 * not been cancelled yet, so it is meant to run when the view is torn down.
 */
package com.obrira.android.presenter

import android.content.Context

import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.PdfContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.SendMessagesResponse

import java.io.File
import java.net.SocketTimeoutException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PdfPresenter : BasePresenter<PdfContract.logoutView>, PdfContract.Presenter {

    val context: Context
    val pref: PreferenceHelper


    constructor(mContext: Context, pref: PreferenceHelper) {
        this.context = mContext
        this.pref = pref
    }

    override fun callPdfUpload(file: File) {
        val apiService = ApiService.getInstance()
        // The whole file becomes the body of the form part named "file" and keeps its own name, so
        // /x/report.pdf is posted with the filename report.pdf.
        val filePart =
            MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("*"), file))
        val call =
            apiService.callPdfUpload(pref.token.toString(), filePart)
        call.enqueue(object: Callback<SendMessagesResponse> {
            override fun onFailure(call: Call<SendMessagesResponse>, t: Throwable) {
                if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                    ;
                } else {
                    ;
                }
            }

            override fun onResponse(call: Call<SendMessagesResponse>, response: Response<SendMessagesResponse>) {
                if (response.isSuccessful) {
                    val logoutResponse = response.body()
                    // A missing body or a missing isSuccess flag throws NullPointerException from
                    // inside the callback.
                    if (logoutResponse?.isSuccess == null){
                        throw NullPointerException()
                    }else if (logoutResponse.isSuccess!!) {
                        ;
                    } else {
                        ;
                    }
                } else {
                    try {
                        // A non-2xx reply's error body is read once and parsed as JSON; reading or
                        // parsing errors land in the catch below.
                        val jObjError = JSONObject(response.errorBody()?.string())
                        ;
                    } catch (e: Exception) {
                        ;
                    }
                }

            }
        })
        // Key 0 is shared with callEmailUpload, so both uploads use the same key in requestMap and
        // the later request is the one stored there.
        requestMap.put(0, call)
    }

    override fun callEmailUpload(to: String, cc: String, subject: String, data: String) {
        val apiService = ApiService.getInstance()
        // The map holds exactly two entries, keyed Subject and Body, built from subject and data.
        val hashMap= HashMap<String,String>()
        hashMap.put("Subject",subject)
        hashMap.put("Body",data)
        val call =
            apiService.callEmailUpload(pref.token.toString(), hashMap)
        call.enqueue(object: Callback<SendMessagesResponse> {
            override fun onFailure(call: Call<SendMessagesResponse>, t: Throwable) {
                if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                    ;
                } else {
                    ;
                }
            }

            override fun onResponse(call: Call<SendMessagesResponse>, response: Response<SendMessagesResponse>) {
                if (response.isSuccessful) {
                    val logoutResponse = response.body()
                    // As in callPdfUpload, a missing body or isSuccess flag throws
                    // NullPointerException from the callback.
                    if (logoutResponse?.isSuccess == null){
                        throw NullPointerException()
                    }else if (logoutResponse.isSuccess!!) {
                        ;
                    } else {
                        ;
                    }
                } else {
                    try {
                        val jObjError = JSONObject(response.errorBody()?.string())
                        ;
                    } catch (e: Exception) {
                        ;
                    }
                }

            }
        })
        // Same key 0 as callPdfUpload, so this call takes the slot an earlier upload used.
        requestMap.put(0, call)
    }

    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {

            // Calls already cancelled are skipped; Retrofit reports a cancelled enqueued call
            // through onFailure.
            if (!value.isCanceled) {
                value.cancel()
            }
        }
    }
}
