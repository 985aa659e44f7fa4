/*
 * Shows an incoming video-call screen over the lock screen, wakes the device, and lets the user
 * accept or decline once a call token is known. onCreate takes a non-counted wake lock and reads
 * the caller name, appointment id and optional token from the launching intent through
 * onNewIntent. It then wires the buttons, arms a 10-second auto-decline and asks the server for a
 * token in getToken_2. Accepting cancels the call notifications, stops RingtoneService and opens
 * VideoActivity; declining passes the same extras to DeclineCallService and returns to
 * HomeActivity. The token field is the shared gate: both click handlers, and so the timer's click,
 * return early while it is null or empty.
 */
package com.obrira.android.activity

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.garvevex.wardeh.utils.GPHelper
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.obrira.android.R
import com.obrira.android.home.HomeActivity
import com.obrira.android.presenter.NotificationCallReceivePresenter
import com.obrira.android.utils.DeclineCallService
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.utils.RingtoneService
import com.obrira.android.videocall.VideoActivity
import com.obrira.android.webservice.ApiClient

import cz.msebera.android.httpclient.Header

import org.json.JSONArray
import org.json.JSONObject

class CallNotificationActivityAndroid10 : AppCompatActivity() {

    val gpHelper: GPHelper = GPHelper()
    /**
     * Created and acquired in onCreate and released only in onDestroy, so the screen stays on for
     * as long as this activity lives.
     */
    var mWakelock: PowerManager.WakeLock? = null
    var callerName: String? = null
    var declineStr: String? = null
    var appoitmentid: String? = null
    var token: String? = null
    var presenter: NotificationCallReceivePresenter? = null
    /**
     * Set only by the accept handler; the auto-decline timer reads it so an answered call is not
     * declined afterwards.
     */
    var call_attended = false
    /**
     * Assigned in injectView, which onCreate calls before getToken_2 reads the saved token and
     * location from it.
     */
    lateinit var mPref: PreferenceHelper

    fun injectView() {
        mPref = PreferenceHelper(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        mWakelock = powerManager.newWakeLock(
            PowerManager.FULL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:My Wake Log"
        )
        // Not reference-counted, so one release in onDestroy frees the lock however many acquire
        // calls came before; acquire has no timeout.
        mWakelock!!.setReferenceCounted(false)
        if (mWakelock != null) {
            if (!mWakelock!!.isHeld) {
                mWakelock!!.acquire()
            }
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The same value is passed as flags and as mask, so only these three bits are switched on,
        // letting the screen show over the keyguard and turn the display on.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
        setContentView(R.layout.activity_call_notification)

        injectView()

        // The launching intent is run through onNewIntent so callerName, appoitmentid and any
        // token are in place before the views and the request use them.
        onNewIntent(intent)
        Log.d("VideoActivity", "$appoitmentid -")

        val txtCallerName = findViewById<View>(R.id.txtCallerName) as AppCompatTextView

        txtCallerName.text = callerName

        val imgCall = findViewById<View>(R.id.imgCall) as ImageView
        val imgDecline = findViewById<View>(R.id.imgDecline) as ImageView
        // Accept stays disabled until a call token has been fetched
        val imgAccept = findViewById<ImageView>(R.id.imgAccept)
        imgAccept.isClickable = false
        findViewById<ImageView>(R.id.imgAccept).isEnabled = false

        // Decline automatically if the call is not answered within 10 seconds
        Handler().postDelayed({
            // Both checks are needed: an accepted call sets call_attended, and a decline that
            // already ran has disabled the button, so the timer never repeats either action.
            if (!call_attended && imgDecline.isEnabled) {
                imgDecline.performClick()
            }
        }, 10000)

        imgCall.setOnClickListener {
            try {
                Log.d("mubi", (!token.isNullOrEmpty()).toString())
                // Until a token arrives from the intent or from getToken_2, the tap is silently
                // ignored and the ringtone keeps playing.
                if (token.isNullOrEmpty()) return@setOnClickListener
                Toast.makeText(
                    this,
                    "Please open lockscreen to connect to call",
                    Toast.LENGTH_LONG
                ).show()
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(2)
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(
                    appoitmentid,
                    appoitmentid!!.toInt()
                )
                call_attended = true
                Log.d("mubi", "inside")
                stopService(Intent(this, RingtoneService::class.java))
                val i = Intent(this, VideoActivity::class.java)
                i.putExtra("gpname", callerName)
                i.putExtra("roomId", appoitmentid)
                i.putExtra("token", token)
                Log.d("mubi", "inside1$appoitmentid$callerName")
                // CLEAR_TOP reuses an existing VideoActivity in this task and closes whatever sits
                // above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(i)
                // This screen closes three seconds after VideoActivity starts, so it lingers
                // behind the video screen until then.
                Handler().postDelayed(
                    Runnable { finish() },
                    3000
                )
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
        imgDecline.setOnClickListener {
            // Disabled once a token exists, so a second click or the timer's click cannot start
            // DeclineCallService twice. With no token nothing happens and the button stays
            // enabled.
            if (token.isNullOrEmpty()) return@setOnClickListener
            imgDecline.isEnabled = false
            imgDecline.isClickable = false
            declineStr = "Y"

            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(2)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(
                appoitmentid,
                appoitmentid!!.toInt()
            )
            val i = Intent(this, DeclineCallService::class.java)
            i.putExtra("gpname", callerName)
            i.putExtra("roomId", appoitmentid)
            i.putExtra("token", token)
            startService(i)
            stopService(Intent(this, RingtoneService::class.java))
            val j = Intent(this, HomeActivity::class.java)
            // NEW_TASK with CLEAR_TOP brings HomeActivity up as the root of a clean stack, and
            // finishAffinity then closes this activity along with the others below it that share
            // its affinity.
            j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(j)
            finishAffinity()
        }
        // Runs last, after the click handlers exist, so a token that arrives later enables a
        // screen whose buttons are already wired.
        getToken_2()
    }

    /**
     * Sends an asynchronous GET for a call token; the result arrives later in the handler
     * callbacks and only a JSON object with a true Status changes any state.
     */
    fun getToken_2() {
        val client = AsyncHttpClient()
        val apiEndPoint = ApiClient.BASE_URL + "VideoCall/GetToken?"
        val params = RequestParams()
        params.put("id", appoitmentid)
        params.put("token", mPref!!.token.toString().trim())
        // Location is sent as latitude and longitude joined by a colon, for example 12.5 and 77.6
        // become "12.5:77.6".
        params.put("ip", mPref!!.latitude.toString() + ":" + mPref!!.longitude.toString())
        Log.v("rerererer", apiEndPoint)
        client.setBasicAuth("YOUR_BASIC_AUTH_USER", "YOUR_BASIC_AUTH_PASSWORD")
        client.addHeader("X-ApiKey", "YOUR_API_KEY")
        client.setLoggingEnabled(true)
        client.get(apiEndPoint, params, object : JsonHttpResponseHandler() {
            override fun onStart() {
                // called before request is started
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header>?,
                response: JSONObject?
            ) {
                super.onSuccess(statusCode, headers, response)
                Log.v("rerererer", statusCode.toString())
                if (response == null) {
                    return
                }
                // optBoolean yields false when Status is missing or not a boolean, so such a reply
                // leaves the token untouched.
                val resp = response.optBoolean("Status")
                if (resp) {
                    // optString yields "" when Data is missing, which keeps both buttons inert
                    // because they test isNullOrEmpty; a token from the intent is overwritten
                    // here.
                    token = response.optString("Data")
                    findViewById<ImageView>(R.id.imgAccept).isClickable = true
                    findViewById<ImageView>(R.id.imgAccept).isEnabled = true
                    Log.v("ASDasdadasda", "token received")
                }
            }

            // Array or plain-string replies, and every failure overload below, are only logged:
            // the token stays as it was and no retry is made here.
            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header>?,
                response: JSONArray?
            ) {
                super.onSuccess(statusCode, headers, response)
                Log.v("rerererer", response.toString())
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header>?,
                responseString: String?
            ) {
                super.onSuccess(statusCode, headers, responseString)
                Log.v("rerererer", responseString.toString())
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                throwable: Throwable?,
                errorResponse: JSONObject?
            ) {
                super.onFailure(statusCode, headers, throwable, errorResponse)
                Log.v("rerererer", errorResponse.toString())
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                throwable: Throwable?,
                errorResponse: JSONArray?
            ) {
                super.onFailure(statusCode, headers, throwable, errorResponse)
                Log.v("rerererer", errorResponse.toString())
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header>?,
                responseString: String?,
                throwable: Throwable?
            ) {
                super.onFailure(statusCode, headers, responseString, throwable)
                Log.v("rerererer", responseString.toString())
            }

            override fun onRetry(retryNo: Int) {
                // called when request is retried
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Releases only when held; since the lock is not reference-counted, this single call frees
        // it.
        if (mWakelock != null) {
            if (mWakelock!!.isHeld) {
                mWakelock!!.release()
            }
        }
        super.onDestroy()
    }

    /**
     * Builds a MediaPlayer for the system default ringtone; MediaPlayer.create returns it already
     * prepared, so it can be started directly.
     */
    fun defaultRingtonePlayer(context: Context): MediaPlayer {
        return MediaPlayer.create(context, Settings.System.DEFAULT_RINGTONE_URI)
    }

    /**
     * Looks up the ringtone the user chose as default and returns it without playing it.
     */
    fun getDefaultRingtone(context: Context): Ringtone {
        return RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Each field changes only when its extra is present, so an intent lacking a key keeps the
        // earlier value.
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

    fun appInForeground(context: Context):Boolean {
        val runningProcesses = (context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
        // True only when a running process of this package has foreground importance; a null
        // process list yields false.
        return runningProcesses?.any { it.processName == context.packageName  && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND } ?: false
    }
}
