/*
 * Runs the profile screen's network requests and passes their results to the attached view. Each
 * public method first checks connectivity through gpHelper and shows the no-internet message when
 * offline. Otherwise it builds a Retrofit call, enqueues it, and stores it in requestMap under a
 * fixed key, one key per request kind. The callbacks hide the progress indicator and pick a view
 * method: the data callback on success, or a message or server-error callback otherwise. The
 * stored token from pref authorises most calls, and onDestroyPresenter cancels whatever calls the
 * map still holds.
 */
package com.obrira.android.presenter

import android.content.Context
import android.net.Uri
import android.util.Log

import com.garvevex.wardeh.utils.GPHelper
import com.obrira.android.R
import com.obrira.android.base.BasePresenter
import com.obrira.android.contract.ProfileContract
import com.obrira.android.model.UserModel
import com.obrira.android.utils.ApiService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.webservice.GetProfileResponse
import com.obrira.android.webservice.InsuranceCompaiesResponse
import com.obrira.android.webservice.ProfilePicResponse
import com.obrira.android.webservice.SurgeryResponse
import com.obrira.android.webservice.UpdateProResponse

import java.io.File
import java.net.SocketTimeoutException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes preferences and the network helper through the constructor, so stored values and
 * connectivity checks come from outside. Every view call goes through mvpView?, so a callback that
 * arrives with no view attached does nothing.
 */
class ProfilePresenter(mContext: Context, val pref: PreferenceHelper, val gpHelper: GPHelper) : BasePresenter<ProfileContract.ProfileView>(), ProfileContract.Presenter {

    /**
     * Kept for connectivity checks and for loading string resources inside the asynchronous
     * callbacks.
     */
    val context: Context = mContext

    /**
     * Fetches the signed-in user's profile with the stored token and passes the user data and
     * server message to onProfileGet.
     */
    override fun callProfileGetWS() {
        if (gpHelper.isNetworkConnected(context)) {
            val apiInterface = ApiService.getInstance()
            mvpView?.showProgress()
            // The token is trimmed before sending, so stray whitespace around the stored value
            // does not reach the request.
            val call = apiInterface.callGetProfileWS(pref.token.toString().trim())
            call.enqueue(object : Callback<GetProfileResponse> {
                override fun onResponse(call: Call<GetProfileResponse>, response: Response<GetProfileResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        // A successful HTTP status still carries a success flag in the body. When
                        // the flag is false, the server's own message is shown instead of data.
                        if (response.body()?.isSuccess!!) {
                            mvpView?.onProfileGet(response.body()?.userModel?.userData, response.body()?.message)
                        } else {
                            mvpView?.showMessage(response.body()?.message!!)
                        }
                    } else {
                        try {
                            // Non-2xx responses are read as JSON with a "msg" field. An empty
                            // error body becomes JSONObject(""), which throws, so control goes to
                            // onServerError. A missing "msg" key also throws and takes the same
                            // path.
                            val jObjError = JSONObject(response.errorBody()?.string() ?: "")
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }

                override fun onFailure(call: Call<GetProfileResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    // A timeout, passed directly as t or carried as its cause, gets the generic
                    // message.
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }
            })
            // Key 3 holds the latest profile fetch; the insurance list uses its own key.
            requestMap[3] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Loads the insurance company list, which needs no token. The body's conversationModel is
     * passed to setInsuranceList.
     */
    override fun callInsuraceCompaniesList() {
        if (gpHelper.isNetworkConnected(context)) {
            val apiInterface = ApiService.getInstance()
            mvpView?.showProgress()
            val call = apiInterface.callGetInsuranceCompaniesList()
            call.enqueue(object : Callback<InsuranceCompaiesResponse> {
                override fun onResponse(call: Call<InsuranceCompaiesResponse>, response: Response<InsuranceCompaiesResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        if (response.body()?.isSuccess!!) {
                            mvpView?.setInsuranceList(response.body()?.conversationModel!!)
                        } else {
                            mvpView?.showMessage(response.body()?.message!!)
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string() ?: "")
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }

                override fun onFailure(call: Call<InsuranceCompaiesResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }
            })
            // Key 4 is separate from the profile fetch's key 3, so both calls can be held and
            // cancelled together.
            requestMap[4] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Sends the given text as the single form field GPSurgery. The view receives the resulting
     * surgeryData through onSurgeryLoad.
     */
    override fun callSurgeryWS(toString: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiInterface = ApiService.getInstance()
            val map = HashMap<String, String>()
            map["GPSurgery"] = toString
            // No progress indicator is shown before this call, unlike the other requests.
            val call = apiInterface.callSurgeryWS(map)
            call.enqueue(object : Callback<SurgeryResponse> {
                override fun onResponse(call: Call<SurgeryResponse>, response: Response<SurgeryResponse>) {
                    if (response.isSuccessful) {
                        if (response.body()?.isSuccess!!) {
                            mvpView?.onSurgeryLoad(response.body()?.surgeryData!!)
                        } else {
                            mvpView?.showMessage(response.body()?.message!!)
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string() ?: "")
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }

                override fun onFailure(call: Call<SurgeryResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }
            })
            // Key 0 holds the most recent surgery request, so a second call replaces the first in
            // the map.
            requestMap[0] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Requests the picture data for the given id, passing the fixed "profilepicture" argument
     * along with the trimmed token.
     */
    override fun callGetProfileBase(id: String) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiInterface = ApiService.getInstance()
            mvpView?.showProgress()
            val call = apiInterface.callGetProfileBase(pref.token!!.trim(), id, "profilepicture")
            call.enqueue(object : Callback<ProfilePicResponse> {
                override fun onResponse(call: Call<ProfilePicResponse>, response: Response<ProfilePicResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        if (response.body()?.isSuccess!!) {
                            // The base64 image is saved to preferences before the view is updated,
                            // so the cached copy is already current when setProfilePic runs.
                            pref.profileBase64 = response.body()?.data!!.base64
                            mvpView?.setProfilePic(response.body()?.data!!)
                        }
                    } else {
                        // Errors while loading the profile picture are silently ignored
                        try {
                            JSONObject(response.errorBody()?.string() ?: "")
                        } catch (e: Exception) {
                        }
                    }
                }

                // A failed picture request only hides progress and shows the user no message.
                override fun onFailure(call: Call<ProfilePicResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                }
            })
            // Key 1 holds the latest picture request.
            requestMap[1] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Uploads one image as a multipart part, naming the part after the document kind: type 0 is
     * ProfilePic, 1 is RecentPhoto and 2 is PassportOrLicense.
     */
    override fun callProfileDocUpload(uri: Uri, type: Int) {
        // The array has exactly one slot, filled by the branch below that matches type.
        val parts = arrayOfNulls<MultipartBody.Part>(1);

        if (gpHelper.isNetworkConnected(context)) {
            val apiInterface = ApiService.getInstance()
            // For example, type 2 with a Uri whose path ends in id.jpg sends a part named
            // PassportOrLicense with the file name id.jpg.
            if (type == 0) {
                parts[0] = prepareFilePart("ProfilePic", uri)
            } else if (type == 1) {
                parts[0] = prepareFilePart("RecentPhoto", uri)
            } else if (type == 2) {
                parts[0] = prepareFilePart("PassportOrLicense", uri)
            }
            mvpView?.showProgress()

            // The nullable array is cast to the non-null element type the API method expects.
            val call = apiInterface.callProfileDoc(pref.token.toString().trim(), parts as Array<MultipartBody.Part>)

            call.enqueue(object : Callback<UpdateProResponse> {
                override fun onResponse(call: Call<UpdateProResponse>, response: Response<UpdateProResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        if (response.body()?.isSuccess!!) {
                            // The original type is passed back, so the view knows which of the
                            // three documents the returned user model refers to.
                            mvpView?.onProfileDocUpload(response.body()?.userModel, type)
                        } else {
                            mvpView?.showMessage(response.body()?.message!!)
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string() ?: "")
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }

                override fun onFailure(call: Call<UpdateProResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }
            })
            // Uploads use their own key, so the picture request under key 1 stays in the map.
            requestMap[5] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    /**
     * Builds the full profile form from userModel and sends it with the token. Each field read
     * with !! must be set on the model, or building the map throws before any request is made.
     */
    override fun callProfileUpdate(userModel: UserModel) {
        if (gpHelper.isNetworkConnected(context)) {
            val apiInterface = ApiService.getInstance()

            val map = HashMap<String, String>()
            map["FirstName"] = userModel.firstName!!
            map["LastName"] = userModel.lastName!!
            map["RegisteredGpSurgery"] = userModel.gpSurgery!!
            // The numeric ids are sent as text. For example, a surgeryId of 12 becomes the form
            // value "12".
            map["PracticingSurgeryId"] = userModel.surgeryId.toString()
            map["hospitalId"] = userModel.hospitalId.toString()
            map["MobileNumber"] = userModel.mobileNumber!!
            map["EmailAddress"] = userModel.emailID!!
            // The picture field is taken from the URL stored in preferences, not from userModel.
            map["ProfilePic"] = pref.profileUrl
            // GMC is always sent as an empty string.
            map["GMC"] = ""
            map["DOB"] = userModel.dob!!
            map["Gender"] = userModel.gender!!
            map["Address"] = userModel.address!!
            map["City"] = userModel.city!!
            map["Country"] = userModel.country!!
            map["PostCode"] = userModel.postcode!!
            map["CountryCode"] = userModel.countryCode!!
            map["PreferredLanguage"] = userModel.preferredLanguage!!
            map["EmiratesID"] = userModel.emiratesID!!
            map["InsuranceNameId"] = userModel.insuranceNameId.toString()
            map["InsurancePolicynumber"] = userModel.insurancePolicynumber!!
            // Only the field names are logged, not their values.
            Log.d("token", map.keys.toString())
            mvpView?.showProgress()
            val call = apiInterface.callUpdateProfile(pref.token!!.trim(), map)
            call.enqueue(object : Callback<UpdateProResponse> {
                override fun onResponse(call: Call<UpdateProResponse>, response: Response<UpdateProResponse>) {
                    mvpView?.hideProgress()
                    if (response.isSuccessful) {
                        if (response.body()?.isSuccess!!) {
                            // onProfileUpdate receives both the updated user model and the server
                            // message.
                            mvpView?.onProfileUpdate(response.body()?.userModel, response.body()?.message)
                        } else {
                            mvpView?.showMessage(response.body()?.message!!)
                        }
                    } else {
                        try {
                            val jObjError = JSONObject(response.errorBody()?.string() ?: "")
                            mvpView?.showMessage(jObjError.getString("msg"))
                        } catch (e: Exception) {
                            mvpView?.onServerError(e)
                        }
                    }
                }

                override fun onFailure(call: Call<UpdateProResponse>, t: Throwable) {
                    mvpView?.hideProgress()
                    if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                        mvpView?.showMessage(context.getString(R.string.unknownError))
                    } else {
                        mvpView?.onServerError(t)
                    }
                }
            })
            // Key 2 holds the latest update request.
            requestMap[2] = call
        } else {
            mvpView?.showMessage(context.getString(R.string.no_internet))
        }
    }

    private fun prepareFilePart(partName: String, fileUri: Uri): MultipartBody.Part {
        val file = File(fileUri.path)
//creating RequestBody instance from file
        val requestFile = RequestBody.create(MediaType.parse("image/*"), file)

//MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.name, requestFile)
    }

    /**
     * The base presenter's teardown runs first, and then each call stored under keys 0 to 5 is
     * cancelled. A call that is cancelled while in flight reports to onFailure rather than
     * onResponse.
     */
    override fun onDestroyPresenter() {
        super.onDestroyPresenter()
        // Only the call currently held under each key is cancelled, so a call replaced by a later
        // call of the same request is no longer reached here.
        for ((_, value) in requestMap) {
            // Calls that are already cancelled are skipped, so each call receives cancel at most
            // once here.
            if (!value.isCanceled) {
                value.cancel()
            }
        }
    }

}
