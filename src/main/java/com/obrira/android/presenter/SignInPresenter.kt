/*
 * Signs a user in by email or by Facebook, fetches and saves a medical-history text, and fetches a
 * profile picture, each as an asynchronous Retrofit call whose outcome is passed to the attached
 * view. Each public method checks connectivity first, shows progress, builds the request, enqueues
 * it and stores the pending call in a numbered slot of requestMap. onDestroyPresenter later
 * cancels every stored call. A successful login copies the returned user fields into preferences
 * before the view is told to open the home screen. Every callback reaches the view through
 * mvpView?., so it does nothing while no view is attached.
 */
package com.obrira.android.presenter

import android.content.Context
import android.util.Log
import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.SignInContract
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.utils.Util
import com.obrira.android.webservice.GetMedHistoryResponse
import com.obrira.android.webservice.LoginResponse
import com.obrira.android.webservice.ProfilePicResponse
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException

/**
 * The context comes from the constructor for connectivity checks, the device id and string
 * resources. The injected pref receives most login data. The private mPref is a second
 * PreferenceHelper built from the same context.
 */
class SignInPresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper)
    : BasePresenter<SignInContract.SignInView>(), SignInContract.Presenter {


    /**
     * Nothing is sent when there is no network: only the no-internet message is shown and no
     * progress indicator appears.
     */
    override fun callLoginWS(email: String, password: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val Service = ApiService.getInstance()

            // The keys are the server's field names, so renaming one changes the request body the
            // server receives.
            val map: HashMap<String?, String?> = HashMap()
            map["EmailAddress"] = email
            map["Password"] = password
            map["DeviceUDID"] = Util.getDeviceId(context)
            map["DeviceType"] = "Android"
            // The FCM token is read through mPref, not the injected pref that the success branch
            // writes to.
            map["DeviceToken"] = mPref.getFCM_TOKEN()

            // Progress is shown before the call is enqueued, and every callback branch hides it
            // before doing anything else.
            mvpView?.showProgress()
            val call = Service.callLoginWS("1", map)
            call.enqueue(object : Callback<LoginResponse> {

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout can arrive bare or wrapped as the cause of another exception, so
                    // both are checked. Timeouts get the generic unknownError text, and every
                    // other failure goes to onServerError.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }

                }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        // A 2xx response is assumed to carry a body whose isSuccess is set. The !!
                        // throws inside the callback if either is missing.
                        val result = response.body()!!
                        if (result.isSuccess!!) {

                            // A missing wrapper, a missing user model or a role other than 1 all
                            // produce the same invalidLoginMessage, so the view cannot tell these
                            // cases apart.
                            if (result.signInParentModel != null) {
                                if (result.signInParentModel.userModel != null) {
                                    // Only accounts with role 1 may sign in here
                                    if (result.signInParentModel.userModel.role == 1) {
                                        pref.setLogin(true)
                                        pref.setPassword(password)
                                        // The id must be non-null because of the !!. The same id
                                        // is also stored through setMainId, and the names through
                                        // the Main* setters.
                                        pref.setId(result.signInParentModel.userModel?.id!!)
                                        pref.setMainId(result.signInParentModel.userModel.id)
                                        pref.setToken(result.signInParentModel.token)
                                        pref.setEmail(result.signInParentModel.userModel.emailID)
                                        pref.setFirstName(result.signInParentModel.userModel.firstName)
                                        pref.setMainFirstName(result.signInParentModel.userModel.firstName)
                                        pref.setLastName(result.signInParentModel.userModel.lastName)
                                        pref.setMainLastName(result.signInParentModel.userModel.lastName)
                                        pref.setMobileNumber(result.signInParentModel.userModel.mobileNumber)
                                        pref.setProfileUrl(result.signInParentModel.userModel.profileUrl)
                                        pref.setGMC(result.signInParentModel.userModel.gmc)
                                        pref.setGender(result.signInParentModel.userModel.gender)
                                        pref.setDob(result.signInParentModel.userModel.dob)
                                        pref.setAddress(result.signInParentModel.userModel.address)
                                        pref.setCity(result.signInParentModel.userModel.city)
                                        pref.setCountry(result.signInParentModel.userModel.country)
                                        pref.setCountryCode(result.signInParentModel.userModel.countryCode)
                                        pref.setPostCode(result.signInParentModel.userModel.postcode)
                                        pref.setGpSurgery(result.signInParentModel.userModel.gpSurgery)
                                        // Both flags must be present. A null here throws after the
                                        // fields above have already been written, and
                                        // openHomeScreen is never reached.
                                        pref.setIsVerified(result.signInParentModel.userModel.isVerified!!)
                                        pref.setIsAllowMIA(result.signInParentModel.userModel.isAllowMIA!!)
                                        pref.setChatbotLanguage(result.signInParentModel.userModel.preferredLanguage)
                                        pref.setEmiratesId(result.signInParentModel.userModel.emiratesID)
                                        // The insurance name id is stored as its string form.
                                        pref.setInsuranceId(result.signInParentModel.userModel.insuranceNameId.toString())
                                        pref.setInsuranceNumber(result.signInParentModel.userModel.insurancePolicynumber)
                                        // The home screen opens only after every preference write
                                        // above has completed.
                                        mvpView?.openHomeScreen()
                                    } else {
                                        mvpView?.showMessage(context.resources.getString(R.string.invalidLoginMessage))
                                    }
                                } else {
                                    mvpView?.showMessage(context.resources.getString(R.string.invalidLoginMessage))
                                }
                            } else {
                                mvpView?.showMessage(context.resources.getString(R.string.invalidLoginMessage))
                            }
                        } else {
                            // A body with isSuccess false must carry a message, and that server
                            // text is shown as is.
                            mvpView?.showMessage(result.message!!)
                        }
                    } else {
                        try {
                            // Any problem reading the error body goes to onServerError: a null
                            // body, text that is not JSON, or JSON without "msg". For example,
                            // {"msg":"Account locked"} shows "Account locked", while an HTML error
                            // page throws and is reported instead.
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }

                }
            })
            // Both login methods use slot 0. A second login request replaces the stored call, so
            // only the latest one is cancelled on destroy.
            requestMap[0] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Unlike callLoginWS, no role check is made. The password, country code, chatbot language,
     * Emirates id and insurance fields are not stored, and the session is marked as a Facebook
     * login.
     */
    override fun callFBLoginWS(email: String, firstName: String, lastName: String, fbId: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val Service = ApiService.getInstance()

            val map: HashMap<String?, String?> = HashMap()
            map["EmailAddress"] = email
            map["LastName"] = lastName
            map["FirstName"] = firstName
            map["FBId"] = fbId
            // The flag travels as the string "true" because the map holds only strings.
            map["isFB"] = true.toString()
            mvpView?.showProgress()
            val call = Service.callFBLoginWS(map)
            call.enqueue(object : Callback<LoginResponse> {

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }

                }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val result = response.body()!!
                        if (result.isSuccess!!) {
                            pref.setLogin(true)
                            // Any null along signInParentModel?.userModel?.id throws here, before
                            // any user field is stored. setLogin(true) has already run by this
                            // point.
                            pref.setId(result.signInParentModel?.userModel?.id!!)
                            pref.setMainId(result.signInParentModel.userModel.id)
                            pref.setToken(result.signInParentModel.token)
                            pref.setEmail(result.signInParentModel.userModel.emailID)
                            pref.setFirstName(result.signInParentModel.userModel.firstName)
                            pref.setMainFirstName(result.signInParentModel.userModel.firstName)
                            pref.setLastName(result.signInParentModel.userModel.lastName)
                            pref.setMainLastName(result.signInParentModel.userModel.lastName)
                            pref.setMobileNumber(result.signInParentModel.userModel.mobileNumber)
                            pref.setProfileUrl(result.signInParentModel.userModel.profileUrl)
                            pref.setGMC(result.signInParentModel.userModel.gmc)
                            pref.setGender(result.signInParentModel.userModel.gender)
                            pref.setDob(result.signInParentModel.userModel.dob)
                            pref.setAddress(result.signInParentModel.userModel.address)
                            pref.setCity(result.signInParentModel.userModel.city)
                            pref.setCountry(result.signInParentModel.userModel.country)
                            pref.setPostCode(result.signInParentModel.userModel.postcode)
                            pref.setGpSurgery(result.signInParentModel.userModel.gpSurgery)
                            pref.setIsVerified(result.signInParentModel.userModel.isVerified!!)
                            pref.setIsAllowMIA(result.signInParentModel.userModel.isAllowMIA!!)
                            pref.setIsFBLogin(true)

                            mvpView?.openHomeScreen()
                        } else {
                            mvpView?.showMessage(result.message!!)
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
            requestMap[0] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }


    /**
     * The stored token is sent with surrounding whitespace trimmed, and the call is kept in slot
     * 1.
     */
    override fun callGetHistory() {
        if (gpHelper.isNetworkConnected(context)) {
            val Service = ApiService.getInstance()

            mvpView?.showProgress()
            val token:String = pref.getToken()
            val call = Service.callGetHistory(token.trim())
            call.enqueue(object : Callback<GetMedHistoryResponse> {

                override fun onFailure(call: Call<GetMedHistoryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }

                }

                override fun onResponse(call: Call<GetMedHistoryResponse>, response: Response<GetMedHistoryResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val result = response.body()!!
                        if (result.isSuccess!!) {
                            // When isSuccess is false, the progress indicator is hidden but
                            // nothing else reaches the view.
                            mvpView?.onLoadHistory(result.data!!)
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
            requestMap[1] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }


    /**
     * The history text is sent under the MedicalHistory key together with the trimmed token. The
     * response reuses LoginResponse, of which only isSuccess and message are read.
     */
    override fun callSaveHistory(historyMessage: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val Service = ApiService.getInstance()

            val map: HashMap<String?, String?> = HashMap()
            map["MedicalHistory"] = historyMessage

            mvpView?.showProgress()
            val token = pref.getToken()
            val call = Service.callSaveHistory(token.trim(), map)
            call.enqueue(object : Callback<LoginResponse> {

                override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }

                }

                override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val result = response.body()!!
                        if (result.isSuccess!!) {
                            // On success the server's message is passed to onSaveHistory. On
                            // failure the same field is shown as a plain message.
                            mvpView?.onSaveHistory(result.message!!)
                        } else {
                            mvpView?.showMessage(result.message!!)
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
            // Slot 2 holds the save call, so a second save replaces the first in requestMap.
            requestMap[2] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }


    // Loads the profile picture; the home screen opens whatever the outcome
    override fun callGetProfileBase(id: String) {
        // The home screen opens on every callback path. With no network, however, only the
        // no-internet message is shown and the home screen is not opened.
        if (gpHelper.isNetworkConnected(context)) {
            val Service = ApiService.getInstance()

            mvpView?.showProgress()
            val token:String = pref.getToken()
            // The id and the literal "profilepicture" are passed straight to the service along
            // with the trimmed token.
            val call = Service.callGetProfileBase(token.trim(), id, "profilepicture")
            call.enqueue(object : Callback<ProfilePicResponse> {

                override fun onFailure(call: Call<ProfilePicResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                       mvpView?.openHomeScreen()
                    } else {
                        mvpView?.openHomeScreen()
                    }

                }

                override fun onResponse(call: Call<ProfilePicResponse>, response: Response<ProfilePicResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        val result = response.body()!!
                        if (result.isSuccess!!) {
                            Log.d("dbg--",result.data.toString())
                            // The picture data is stored through mPref as the string form of
                            // result.data.
                            mPref.setProfileBase64(result.data.toString())
                            mvpView?.openHomeScreen()
                        } else {
                            mvpView?.openHomeScreen()
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string())
                            mvpView?.openHomeScreen()
                        } catch (e: Exception) {
                            mvpView?.openHomeScreen()
                        }
                    }

                }
            })
            // Slot 3 holds the profile picture call.
            requestMap[3] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }



    /**
     * The superclass teardown runs first. Each stored entry is then cancelled if it is a Retrofit
     * Call that is not already cancelled, and entries of any other type are skipped.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        // Cancel all open calls
        for ((_, value) in requestMap) {
            // Retrofit reports a cancelled enqueued call through onFailure, so the callbacks above
            // can still run after this. Their mvpView?. calls do nothing if no view is attached.
            if (value is Call<*> && !value.isCanceled) value.cancel()
        }

    }

    /**
     * The property is initialised during construction, so it is ready before any of the methods
     * above can be called.
     */
    val context: Context = mContext

    /**
     * Only the FCM token read and the profile picture write go through this instance. All other
     * preference access uses the injected pref.
     */
    private val mPref: PreferenceHelper = PreferenceHelper(mContext)

}
