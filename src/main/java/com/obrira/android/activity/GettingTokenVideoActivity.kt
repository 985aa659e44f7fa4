/*
 * Fetches a video-call token for an appointment and hands off to the video call screen. onCreate
 * lets the window show over the lock screen and loads preferences. It then reads the caller name,
 * appointment id and any token from the launch intent through onNewIntent, and sends the token
 * request in getToken_2. A JSON reply whose Status is true starts VideoActivity with the caller
 * name, appointment id and new token, then closes this screen. HTTP failures go through
 * onTokenFailed, which shows an error and closes it. The fields filled by onNewIntent are the
 * state that both the request and the hand-off read.
 */
package com.obrira.android.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.garvevex.wardeh.utils.GPHelper
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.obrira.android.R
import com.obrira.android.presenter.NotificationCallReceivePresenter
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.videocall.VideoActivity
import com.obrira.android.webservice.ApiClient

import cz.msebera.android.httpclient.Header

import org.json.JSONArray
import org.json.JSONObject

class GettingTokenVideoActivity : AppCompatActivity() {
    lateinit var mPref: PreferenceHelper
    /**
     * Holds a token passed in the intent until a successful reply replaces it with the server's
     * Data value; the request itself sends the stored preference token, not this field.
     */
    var token: String? = null
    /**
     * Sent as the id request parameter and passed on as roomId; if the launch intent has no
     * appoitmentid extra it is still null when the request is built.
     */
    var appoitmentid: String? = null
    var callerName: String? = null
    var declineStr: String? = null
    var call_attended: Boolean = false
    val gpHelper = GPHelper()
    var presenter: NotificationCallReceivePresenter? = null


    fun injectView() {
        mPref = PreferenceHelper(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The same mask and values set all three flags, so the screen can turn on and appear over
        // the keyguard when this activity starts while the device is locked.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
      setContentView(R.layout.activity_getting_video_token)
        // mPref is lateinit, so it must be set before getToken_2; reading mPref.token earlier
        // would throw UninitializedPropertyAccessException.
        injectView()
        // Runs the launch intent through onNewIntent so appoitmentid and callerName are filled
        // before the request below reads them.
        onNewIntent(intent)
        getToken_2()
    }

    /**
     * Builds a GET to VideoCall/GetToken on ApiClient.BASE_URL with the appointment id, the stored
     * token trimmed of surrounding whitespace and the saved coordinates, then routes each reply
     * shape to its own callback below.
     */
    fun getToken_2() {
        var client = AsyncHttpClient()

        var urlString =
            ApiClient.BASE_URL + "VideoCall/GetToken?"
        var params = RequestParams()
        params.put("id", appoitmentid)
        params.put("token", mPref.token.toString().trim())
        // Joins latitude and longitude with a colon; for example, 12.5 and 77.6 give 12.5:77.6.
        params.put("ip", "" + mPref.latitude + ":" + mPref.longitude)
        Log.v("rerererer", urlString)

        client.setBasicAuth("API_USERNAME", "API_PASSWORD");
        client.addHeader("X-ApiKey", "YOUR_API_KEY")
        client.setLoggingEnabled(true);

        client.get(urlString, params,
            object : JsonHttpResponseHandler() {

                override fun onStart() {
                    // called before request is started
                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
                    super.onSuccess(statusCode, headers, response)
                    Log.v("rerererer", response.toString())
                    // A null object body stops here without closing the screen.
                    if (response == null) return


                    // optBoolean yields false when Status is missing, so a false or absent Status
                    // leaves the user on this screen with no message.
                    if (response.optBoolean("Status")) {
                        token = response.optString("Data")
                        val intent = Intent(this@GettingTokenVideoActivity, VideoActivity::class.java)
                        intent.putExtra("gpname", callerName)
                        intent.putExtra("roomId", appoitmentid)
                        intent.putExtra("token", token)


                            Log.d("tokenlog","inside1"+appoitmentid+callerName)



                        // CLEAR_TOP closes any activities above a VideoActivity already in the
                        // task instead of stacking another on top; finish then drops this screen
                        // so Back does not return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    }
                }

                // Array and plain-string replies are only logged and the user stays on this screen.
                // Every failure below is logged, shown to the user, and closes this screen.
                override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONArray?) {
                    super.onSuccess(statusCode, headers, response)
                    Log.v("rerererer", response.toString())

                }

                override fun onSuccess(statusCode: Int, headers: Array<Header>?, responseString: String?) {
                    super.onSuccess(statusCode, headers, responseString)

                    Log.v("rerererer", responseString.toString())


                }

                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    Log.v("rerererer", errorResponse.toString())
                    onTokenFailed()
                }


                override fun onFailure(statusCode: Int, headers: Array<Header>?, throwable: Throwable?, errorResponse: JSONArray?) {
                    super.onFailure(statusCode, headers, throwable, errorResponse)
                    Log.v("rerererer", errorResponse.toString())
                    onTokenFailed()
                }


                override fun onFailure(statusCode: Int, headers: Array<Header>?, responseString: String?, throwable: Throwable?) {
                    super.onFailure(statusCode, headers, responseString, throwable)
                    Log.v("rerererer", responseString.toString())
                    onTokenFailed()
                }


                override fun onRetry(retryNo: Int) {
                    // called when request is retried
                }
            }
        )
    }

    /**
     * The isFinishing check means a failure arriving after the screen has already started closing
     * shows no second toast and does not call finish again.
     */
    private fun onTokenFailed() {
        if (isFinishing) return
        Toast.makeText(this, getString(R.string.unknownError), Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Creates a player for the system default ringtone URI; the caller must start and later
     * release it.
     */
    fun defaultRingtonePlayer(context: Context): MediaPlayer {
        var system = MediaPlayer.create(context, Settings.System.DEFAULT_RINGTONE_URI);
        return system
    }

    fun getDefaultRingtone(context: Context): Ringtone {
        val ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
        return ringtone
    }

    /**
     * Each field is overwritten only when its extra is present, so an intent without an extra
     * keeps the earlier value.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {

            if (intent.hasExtra("callerName")) {
                callerName = intent.getStringExtra("callerName")
            }

            if (intent.hasExtra("appoitmentid")) {
                appoitmentid = intent.getStringExtra("appoitmentid")
            }
            if (intent.hasExtra("token")) {
                token = intent.getStringExtra("token")
            }

        }

            }

    /**
     * Returns false when the system gives no process list; otherwise it returns true only if a
     * process named like this package is running at foreground importance.
     */
    fun appInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningAppProcesses = activityManager.runningAppProcesses ?: return false
        return runningAppProcesses.any { it.processName == context.packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }
    }

}
