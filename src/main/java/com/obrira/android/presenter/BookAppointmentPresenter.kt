/*
 * Runs the web-service calls behind the new-appointment screen and hands each result to the
 * attached view. Every call method first checks connectivity through gpHelper, then builds a
 * Retrofit call, enqueues it, and records it in requestMap under its own integer key so
 * onDestroyPresenter can cancel whatever is still pending. All callbacks follow one pattern: a 2xx
 * reply with isSuccess true feeds a view setter, a false flag shows the server message, a non-2xx
 * reply shows the "msg" field of the error JSON, and transport failures split into a timeout
 * message or onServerError. A GP-list reply of any kind also starts a patient-list fetch.
 */
package com.obrira.android.presenter

import android.content.Context

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.activity.NewAppointmentActivity
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.BookAppointmentContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.ApiInterface
import com.obrira.android.webservice.AppointmentTypeResponse
import com.obrira.android.webservice.DateSlotResponse
import com.obrira.android.webservice.GPResponse
import com.obrira.android.webservice.HospitalResponse
import com.obrira.android.webservice.MedHistoryResponse
import com.obrira.android.webservice.PatientListResponse
import com.obrira.android.webservice.SpecialtiesResponse

import java.net.SocketTimeoutException
import java.util.ArrayList
import java.util.HashMap
import java.util.TimeZone

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Presenter for the booking flow; pref supplies the auth token, gpHelper answers whether the
 * network is up, and mContext is used for string resources and cast to NewAppointmentActivity when
 * the current language is needed.
 */
class BookAppointmentPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) :
    BasePresenter<BookAppointmentContract.AppointmentView>(),
    BookAppointmentContract.Presenter {
    /**
     * Kept as a property so the asynchronous callbacks can still resolve string resources after
     * the constructor returns.
     */
    val context: Context = mContext
    /**
     * this method is use to get appointment types in the current language
     */
    override fun callAppointmentTypeWS(){
        // With no connection nothing is enqueued or stored in requestMap; the view only receives
        // the no_internet message.
        if (gpHelper.isNetworkConnected(context)) {
            // Requires the context to be a NewAppointmentActivity, otherwise the cast throws
            // ClassCastException. The language code selects the second argument: "ar" sends 2, any
            // other code, for example "en", sends 1.
            val call: Call<AppointmentTypeResponse> = ApiService.getInstance().callAppointmentTypeWS(pref.getToken().toString().trim(), (context as NewAppointmentActivity).getCurrentLanguage().language.equals("ar").let { if (it) 2 else 1 })
            call.enqueue(object : Callback<AppointmentTypeResponse> {
                override fun onFailure(call: Call<AppointmentTypeResponse>, t: Throwable) {
                    // A timeout, passed directly as t or wrapped as the cause, gets the generic
                    // message. Any other failure goes to onServerError.
                    if(t is SocketTimeoutException || t.cause is SocketTimeoutException){
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    }else {
                        mvpView?.onServerError(t)
                    }
                }
                override fun onResponse(
                    call: Call<AppointmentTypeResponse>,
                    response: Response<AppointmentTypeResponse>
                ) {
                    if (response.isSuccessful) {
                        val appointmentTypeResponse = response.body()
                        // A 2xx reply with no body or with isSuccess null throws
                        // NullPointerException inside the callback, and so does a missing list or
                        // message on the following lines; the same holds for every handler below
                        // except the patient list.
                        if (appointmentTypeResponse!!.isSuccess!!) {
                            mvpView?.setAppointmentTypeAdapter(appointmentTypeResponse.appointmentTypeList ?: throw NullPointerException())
                        } else {
                            mvpView?.showMessage(appointmentTypeResponse.message ?: throw NullPointerException())
                        }
                    } else {
                        try {
                            // Reading the error body, parsing it as JSON, or a missing "msg" key
                            // can each throw; any such exception is caught and passed to
                            // onServerError instead of a message.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Key 1 marks the appointment-type call, so onDestroyPresenter can cancel it if it is
            // still running.
            requestMap.put(1, call)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }
    /**
     * this method is use to get gp list
     * @param id : id
     * @param scheduleOn : appointment date
     * @param specialityId : speciality id
     *
     */
    override fun callGetGPListWS(id: String, scheduleOn: String, specialityId: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val call: Call<GPResponse> =
                ApiService.getInstance().callGetGpListWS(pref.getToken().toString().trim(),id,scheduleOn,specialityId)
            call.enqueue(object : Callback<GPResponse> {
                override fun onFailure(call: Call<GPResponse>, t: Throwable) {
                    // The patient list is requested before the failure is reported, so that list
                    // loads even when the GP list could not be fetched.
                    callGetPatientListWS()
                    if(t is SocketTimeoutException || t.cause is SocketTimeoutException){
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    }else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<GPResponse>,
                    response: Response<GPResponse>
                ) {
                    // Placed ahead of the status check, so every GP-list reply, whether
                    // successful, flagged false or non-2xx, triggers exactly one patient-list
                    // request.
                    callGetPatientListWS()
                    if (response.isSuccessful) {
                        val gpResponse = response.body()
                        if (gpResponse!!.isSuccess!!) {
                            mvpView?.setGPAdapter(gpResponse.gpList ?: throw NullPointerException())
                        } else {
                            mvpView?.showMessage(gpResponse.message ?: throw NullPointerException())
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Key 0 belongs to the GP-list call, so a repeat call replaces only its own earlier
            // entry.
            requestMap.put(0, call)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /****
     * this method is use to get Hospital Detail
     * @param scheduleOn : booking date
     * @param specialityId : speciality id
     */
    override fun callHospitalList(
        scheduleOn: String,
        specialityId: String
    ) {
        if (gpHelper.isNetworkConnected(context)) {
            // The progress indicator shown here is hidden as the first step of both onFailure and
            // onResponse, so it clears whatever the outcome.
            mvpView?.showProgress()
            val call: Call<HospitalResponse> =
                ApiService.getInstance().callHospitalList(scheduleOn,specialityId)
            call.enqueue(object : Callback<HospitalResponse> {
                override fun onFailure(call: Call<HospitalResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if(t is SocketTimeoutException || t.cause is SocketTimeoutException){
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    }else {
                        mvpView?.onServerError(t)
                    }
                }
                override fun onResponse(
                    call: Call<HospitalResponse>,
                    response: Response<HospitalResponse>
                ) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val gpResponse = response.body()
                        if (gpResponse!!.isSuccess!!) {
                            // The hospital reply delivers its entries through its gpList field,
                            // and that list is what the view receives through setHospital.
                            mvpView?.setHospital(gpResponse.gpList ?: throw NullPointerException())
                        } else {
                            mvpView?.showMessage(gpResponse.message ?: throw NullPointerException())
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Key 5 belongs to the hospital-list call alone.
            requestMap.put(5, call)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /*****
     * this method is use to get sepcialties List
     */
    override fun callGetSpecialities() {

        if (gpHelper.isNetworkConnected(context)) {
            // The token is passed exactly as returned by pref, without the toString and trim
            // applied in the other methods.
            val call: Call<SpecialtiesResponse> = ApiService.getInstance().callGetSpecialtiesList(pref.getToken())
            call.enqueue(object : Callback<SpecialtiesResponse> {
                override fun onFailure(call: Call<SpecialtiesResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if(t is SocketTimeoutException || t.cause is SocketTimeoutException){
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    }else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(
                    call: Call<SpecialtiesResponse>,
                    response: Response<SpecialtiesResponse>
                ) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val gpResponse = response.body()
                        if (gpResponse!!.isSuccess!!) {
                            mvpView?.setSpecialities(gpResponse.gpList ?: throw NullPointerException())
                        } else {
                            mvpView?.showMessage(gpResponse.message ?: throw NullPointerException())
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Key 6 belongs to the specialities call alone.
            requestMap.put(6, call)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /****
     * this method is use to get Date Slots with options
     * @param gpId : gp id
     * @param scheduleOn : booking date
     * @param currentDateTime : current date and time
     */
    override fun callGetDateSlotWS(gpId: String, scheduleOn: String, currentDateTime: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiInterface: ApiInterface = ApiService.getInstance()
            // The slot query travels as a string map, pairing the GP, the requested day, the
            // device time zone and the caller's current date-time under the keys shown.
            val map = HashMap<String, String>()
            map["GpId"] = gpId
            map["ScheduleOn"] = scheduleOn
            val tz = TimeZone.getDefault()
            // The id is the default zone's region id, for example "Europe/London", so the reply
            // can be matched to the device clock.
            map["TimeZone"] = tz.id
            map["CurrentDateTime"] = currentDateTime
            mvpView?.showProgress()
            val call: Call<DateSlotResponse> = apiInterface.callGetAvailableSlotsWS(pref.getToken().toString().trim(), map)
            call.enqueue(object : Callback<DateSlotResponse> {
                override fun onFailure(call: Call<DateSlotResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if(t is SocketTimeoutException || t.cause is SocketTimeoutException){
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    }else {
                        mvpView?.onServerError(t)
                    }

                }

                override fun onResponse(
                    call: Call<DateSlotResponse>,
                    response: Response<DateSlotResponse>
                ) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val dateSlotResponse = response.body()
                        if (dateSlotResponse!!.isSuccess!!) {
                            mvpView?.setDateSlot(dateSlotResponse.arrayList ?: throw NullPointerException())
                        } else {
                            mvpView?.showMessage(dateSlotResponse.message ?: throw NullPointerException())
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Key 2 marks the date-slot call, so a pending slot request can be cancelled on
            // destroy.
            requestMap.put(2, call)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /*** Patient List*/
    override fun callGetPatientListWS() {
        if (gpHelper.isNetworkConnected(context)) {
            val call: Call<PatientListResponse> = ApiService.getInstance().callGetPatientListWS(pref.getToken().toString().trim())
            call.enqueue(object : Callback<PatientListResponse> {
                override fun onFailure(call: Call<PatientListResponse>, t: Throwable) {
                    if(t is SocketTimeoutException || t.cause is SocketTimeoutException){
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    }else {
                        mvpView?.onServerError(t)
                    }
                }
                override fun onResponse(
                    call: Call<PatientListResponse>,
                    response: Response<PatientListResponse>
                ) {
                    if (response.isSuccessful) {
                        val patientListResponse = response.body()
                        // Unlike the other handlers, a successful reply hands patientModel to the
                        // view as it is, with no null check in this method.
                        if (patientListResponse!!.isSuccess!!) {
                            mvpView?.setPatientAdapter(patientListResponse.patientModel)
                        } else {
                            // When isSuccess is false the list is still offered to the view, and
                            // any exception this raises is swallowed, so the user sees neither a
                            // message nor a server error.
                            try {
                                mvpView?.setPatientAdapter(patientListResponse.patientModel)
                            }catch (e : Exception){
                                // ignored
                            }
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                            // After the error is reported the view gets an empty list, so its
                            // patient adapter still receives a value when the error body could not
                            // be read.
                            mvpView?.setPatientAdapter(ArrayList())
                        }
                    }
                }

            })
            // Key 3 marks the patient-list call; because the GP-list callbacks call this method,
            // it is also re-stored after every GP-list reply.
            requestMap.put(3, call)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }
    /**
     * this method is use to book appointment
     * @param dateTime : booking date
     * @param userId : patient user id
     * @param comments
     * @param gpItd : gp id
     * @param appointTypeId : type of appointment
     * @param data : pdf string
     */
    override fun callBookAppointMent(dateTime: String, userId: Int, comments: String, gpItd: Int, appointTypeId: Int,data : String) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiInterface: ApiInterface = ApiService.getInstance()
            val map = HashMap<String, String>()
            map["ScheduleOn"] = dateTime
            // Integer ids are sent as their decimal text, so userId 42 becomes "42"; GpId is
            // converted the same way below.
            map["UserId"] = "" + userId
            map["Comments"] = comments
            map["GpId"] = "" + gpItd
            // Type carries the appointment-type id, for example 3 becomes "3", chosen from the
            // list loaded by callAppointmentTypeWS.
            map["Type"] = appointTypeId.toString()
            // The string in data is placed in the map unchanged under PDFString and sent with the
            // rest of the booking fields.
            map["PDFString"] = data
            val tz = TimeZone.getDefault()
            map["TimeZone"] = tz.id
            // Progress is shown only after the map is built and is hidden first in both callbacks,
            // so a failed booking does not leave the indicator on screen.
            mvpView?.showProgress()
            val call: Call<MedHistoryResponse> = apiInterface.calBookAppointment(pref.getToken().toString().trim(), map)
            call.enqueue(object : Callback<MedHistoryResponse> {

                override fun onFailure(call: Call<MedHistoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if(t is SocketTimeoutException || t.cause is SocketTimeoutException){
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    }else {
                        mvpView?.onServerError(t)
                    }
                }

                override fun onResponse(call: Call<MedHistoryResponse>, response: Response<MedHistoryResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val medHistoryResponse = response.body()
                        if (medHistoryResponse!!.isSuccess!!) {
                            // A successful booking goes to onBookedAppointment with the server's
                            // message instead of showMessage, letting the view treat it as
                            // completion rather than a plain notice.
                            mvpView?.onBookedAppointment(medHistoryResponse.message ?: throw NullPointerException())
                        } else {
                            mvpView?.showMessage(medHistoryResponse.message ?: throw NullPointerException())
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }
            })
            // Key 4 marks the booking call, so a booking still in flight is cancelled if the
            // presenter is destroyed.
            requestMap.put(4, call)
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /***
     * this method is use to clear request in destroy
     */
    override fun onDestroyPresenter() {
        // The base class's teardown runs before the loop that cancels the calls recorded in
        // requestMap.
        super.onDestroyPresenter()
        for ((_, value) in requestMap) {
            // Only calls not yet cancelled are cancelled; calls that have already finished are
            // cancelled too, because nothing removes them from requestMap when they complete.
            if (!value.isCanceled) value.cancel()
        }
    }

}
