/*
 * Uploads a medical report with picked image files and fetches the list of report types through
 * the shared API service, reporting results to the attached view. Each request checks connectivity
 * through gpHelper and shows no_internet when offline. Otherwise it shows progress, enqueues an
 * asynchronous Retrofit call with the trimmed stored token, and stores the call in requestMap
 * under a fixed key. Callbacks hide progress, then send a body flagged successful to the view's
 * success method, show the body's message on a flagged failure, and show the msg field of the
 * error body on a non-2xx status. onDestroyPresenter cancels the stored calls.
 */
package com.obrira.android.presenter

import android.content.Context
import android.content.Intent

import com.garvevex.wardeh.utils.GPHelper
import com.github.dhaval2404.imagepicker.ImagePicker
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.AddMedicalReportContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.MedicalReportsTypeResponse
import com.obrira.android.webservice.SendMessagesResponse

import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddMedicalReportPresenter(
    mContext: Context,
    val pref: PreferenceHelper,
    val gpHelper: GPHelper
) : BasePresenter<AddMedicalReportContract.AddMemberView>(), AddMedicalReportContract.Presenter {
    /**
     * Kept so the callbacks can look up string resources when the request finishes.
     */
    val context: Context

    init {
        this.context = mContext
    }

    /**
     * Turns each picker result Intent into one multipart image part, stamps the current time, and
     * posts them with the type and comments; for three intents the parts are named
     * LabReportImage_1, LabReportImage_2 and LabReportImage_3.
     */
    override fun callAddMedocalReport(type: String, comments: String, list: ArrayList<Intent>) {
        if (gpHelper.isNetworkConnected(context)) {
            val mApiInterface = ApiService.getInstance()
            // The map is never filled or passed to the request.
            val map: HashMap<String, String> = HashMap()
            // Sized to the list so each Intent fills exactly one slot; an empty list sends an
            // empty array of parts.
            val types = arrayOfNulls<MultipartBody.Part>(list.size)
            var index = 0
            for (temp in list) {
                // ImagePicker reads the picked file back out of the result Intent.
                val file = ImagePicker.getFile(temp)
                // Every part uses the multipart/form-data media type and keeps the file's own name
                // as its upload file name.
                val reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file!!)
                // The index is incremented before the name is built, so field names start at 1
                types[index++] = MultipartBody.Part.createFormData("LabReportImage_" + index, file.name, reqFile)
            }

            // hh with a gives a 12-hour clock with an AM/PM marker, so 14:05 is written as 02:05
            // PM; the English locale keeps the marker and digits in English whatever the device
            // language.
            val sdf = SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale("en"))
            val currentDateandTime = sdf.format(Date())
            mvpView?.showProgress()
            // The report time is taken on the device when the upload starts, not when the server
            // receives it.
            val mCall = mApiInterface.callAddLabReport(pref.token.toString().trim(), type, comments, currentDateandTime, types)
            mCall.enqueue(object : Callback<SendMessagesResponse> {
                override fun onFailure(call: Call<SendMessagesResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<SendMessagesResponse>, response: Response<SendMessagesResponse>) {
                    mvpView?.hideProgress()
                    // A 2xx status alone is not success: the body's isSuccess flag chooses between
                    // onAdded and showing the server message.
                    if (response.isSuccessful) {
                        val mModel = response.body()
                        if (mModel!!.isSuccess!!) {
                            mvpView?.onAdded(mModel.message)
                        } else {
                            mvpView?.showMessage(mModel.message!!)
                        }
                    } else {
                        try {
                            // A non-JSON error body or one without msg throws here, and the
                            // exception is passed to onServerError.
                            val `object` = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(`object`.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }

                    }
                }
            })
            // Key 0 holds the upload; a second upload replaces it, leaving only the newest call to
            // be cancelled.
            requestMap[0] = mCall
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Fetches the report types with only the token; on success the body's model is passed to
     * onTypesGet.
     */
    override fun callGetTypes() {
        if (gpHelper.isNetworkConnected(context)) {
            val mApiInterface = ApiService.getInstance()
            mvpView?.showProgress()
            val mCall = mApiInterface.callGetReportTypes(pref.token.toString().trim())
            mCall.enqueue(object : Callback<MedicalReportsTypeResponse> {
                override fun onFailure(call: Call<MedicalReportsTypeResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout, passed directly or carried as the cause, shows unknownError. Any
                    // other throwable is passed to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<MedicalReportsTypeResponse>,
                    response: Response<MedicalReportsTypeResponse>
                ) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val mModel = response.body()
                        if (mModel!!.isSuccess!!) {
                            mvpView?.onTypesGet(mModel.model)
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
            // Key 1 lets the type lookup be cancelled separately from the upload under key 0.
            requestMap[1] = mCall
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Calls the base cleanup, then cancels each stored call that is still live; cancelled Retrofit
     * calls deliver their callback through onFailure.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            val call = value
            if (!call.isCanceled) call.cancel()
        }
    }
}
