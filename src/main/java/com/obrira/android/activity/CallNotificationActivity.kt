/*
 * Shows a full-screen incoming video call prompt that wakes the device, shows over the lock screen
 * and plays the default ringtone. onCreate reads the caller name, appointment id and token from
 * the launch intent, then asks the server for a fresh call token; the accept button stays disabled
 * until that request returns Status true. Accepting opens VideoActivity with the caller name, room
 * id and token, then finishes this screen 3000 ms later. Declining, by a tap or by a ten second
 * timer while the call is unanswered, passes the same three values to DeclineCallService and
 * returns to HomeActivity. The wake lock and player are released in onDestroy.
 */
package com.obrira.android.activity

import android.annotation.SuppressLint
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

class CallNotificationActivity : AppCompatActivity() {

    /**
     * Set only when the call is accepted. The auto-decline runnable checks it, so a timer that
     * fires late does not decline an accepted call.
     */
    var call_attended: Boolean = false
    var callerName: String? = null
    var appoitmentid: String? = null
    /**
     * Starts as the intent's token and is replaced by the server's Data value once getToken_2
     * succeeds. Both buttons do nothing while it is null or empty.
     */
    var token: String? = null
    var declineStr: String? = null
    /**
     * Assigned in injectView, which has to run before getToken_2 reads the stored token and
     * location from it.
     */
    lateinit var mPref: PreferenceHelper
    private lateinit var mediaPlayer: MediaPlayer
    var presenter: NotificationCallReceivePresenter? = null
    var mWakelock: PowerManager.WakeLock? = null
    val gpHelper = GPHelper()
    fun injectView() {
        mPref = PreferenceHelper(this)
    }

    @SuppressLint("InvalidWakeLockTag")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ACQUIRE_CAUSES_WAKEUP makes acquire turn the screen on, rather than only keeping it on
        // once it is already lit.
        mWakelock = (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
            PowerManager.FULL_WAKE_LOCK
                    or PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:My Wake Log")
        // Not reference counted, so the single release in onDestroy frees it however many times
        // acquire ran. It is acquired without a timeout, so it stays held until onDestroy.
        mWakelock!!.setReferenceCounted(false)
        if (mWakelock?.isHeld == false) {
            mWakelock?.acquire()
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE) //will hide the title
        // The mask equals the value, so only these three bits are set and the window's other flags
        // are left as they are.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        ) // show over the lock screen and turn the screen on
        setContentView(R.layout.activity_call_notification)
        injectView()
        // Called directly to copy the launching intent's extras into the fields. It must come
        // before the caller name is shown and before getToken_2 sends appoitmentid.
        onNewIntent(intent)
        Log.d("VideoActivity", "$appoitmentid -")
        val callerNameTextView = findViewById<AppCompatTextView>(R.id.txtCallerName)
        callerNameTextView.text = callerName
        val imgAccept = findViewById<ImageView>(R.id.imgAccept)
        val imgDecline = findViewById<ImageView>(R.id.imgDecline)
        // Playback starts at once and runs until a button stops it or onDestroy releases the
        // player.
        mediaPlayer = defaultRingtonePlayer(this).apply {
            start()
        }

        // Kept off until the token request returns Status true, so accept cannot be tapped before
        // the server has supplied a token.
        imgAccept.isEnabled = false
        imgAccept.isClickable = false


        // auto-decline if the call is not answered within 10 seconds
        var handler = Handler()
        // Fires once, 10000 ms after onCreate. It only simulates a tap on decline, so if token is
        // still empty at that moment the decline listener does nothing and the screen stays up.
        var runnable = object : Runnable {
            override fun run() {
                if (call_attended == false) {
                    imgDecline.performClick()
                }
            }

        }
        handler.postDelayed(runnable, 10000)
        imgAccept.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                try {
                    Log.d("mubi", "token present: " + !token.isNullOrEmpty())
                    if (token.isNullOrEmpty() == false) {
                        var notificationManager: NotificationManager =
                            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // Removes the notification posted under id 2, the same id the decline path
                        // cancels.
                        notificationManager.cancel(2)
                        mediaPlayer.takeIf {
                            it.isPlaying
                        }?.stop()
                        // Set before leaving, so the auto-decline runnable that is still pending
                        // sees it and does nothing.
                        call_attended = true
                        Log.d("mubi", "inside")
                        stopService(
                            Intent(
                                this@CallNotificationActivity,
                                RingtoneService::class.java
                            )
                        )
                        // Carries the caller name as gpname, the appointment id as roomId, and
                        // whatever token is current at the moment of the tap.
                        val intent = Intent(
                            this@CallNotificationActivity,
                            VideoActivity::class.java
                        )
                        intent.putExtra("gpname", callerName)
                        intent.putExtra("roomId", appoitmentid)
                        intent.putExtra("token", token)
                        Log.d("mubi", "inside1" + appoitmentid + callerName)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        var handler = Handler()
                        var runnable = object : Runnable {
                            override fun run() {
                                finish()
                            }


                        }
                        handler.postDelayed(runnable, 3000)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
        imgDecline.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (token.isNullOrEmpty() == false) {
                    // Disabled first, so a second tap cannot start DeclineCallService twice.
                    imgDecline.isEnabled = false
                    imgDecline.isClickable = false
                    // Cancels the pending ten second timer, which would otherwise tap decline
                    // again.
                    handler.removeCallbacks(runnable)
                    declineStr = "Y"
                    var notificationManager: NotificationManager =
                        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(2)

                    mediaPlayer.takeIf {
                        it.isPlaying
                    }?.stop()
                    val intent = Intent(
                        this@CallNotificationActivity,
                        DeclineCallService::class.java
                    )
                    intent.putExtra("gpname", callerName)
                    intent.putExtra("roomId", appoitmentid)
                    intent.putExtra("token", token)
                    startService(intent)
                    stopService(Intent(this@CallNotificationActivity, RingtoneService::class.java))
                    val intent1 = Intent(
                        this@CallNotificationActivity,
                        HomeActivity::class.java
                    )
                    // NEW_TASK together with CLEAR_TOP brings HomeActivity to the front, and
                    // finishAffinity then closes this activity and those below it in the task that
                    // share its affinity.
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent1)
                    finishAffinity()
                }
            }

        })

        // Runs last, after appoitmentid and mPref are set.
        getToken_2()
    }

    /**
     * Requests a call token with a GET to VideoCall/GetToken. It sends id, the stored token
     * trimmed, and ip built as latitude:longitude, for example 12.3:45.6. Only a JSON object reply
     * with Status true changes state: its Data string replaces token and enables accept.
     */
    fun getToken_2() {
        val client = AsyncHttpClient()
        var url = ApiClient.BASE_URL + "" + "VideoCall/GetToken?"
        val params = RequestParams()
        params.put("id", appoitmentid)
        params.put("token", mPref.token.toString().trim())
        params.put("ip", "" + mPref.latitude + ":" + mPref.longitude)
        Log.v("rerererer", url)
        client.setBasicAuth("<API_USER>", "<API_PASSWORD>")
        client.addHeader("X-ApiKey", "<API_KEY>")
        client.setLoggingEnabled(true)
        client.get(url, params, object : JsonHttpResponseHandler() {
            override fun onRetry(retryNo: Int) {

            }

            override fun onStart() {
            }

            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header?>?,
                response: JSONObject?
            ) {
                super.onSuccess(statusCode, headers, response)
                Log.v("rerererer", response.toString())
                if (response == null) {
                    return
                }
                // optBoolean yields false when Status is absent or not a boolean, so such replies
                // leave accept disabled.
                if (response.optBoolean("Status") == true) {
                    // optString gives an empty string when Data is missing, which both button
                    // handlers treat as having no token.
                    token = response.optString("Data")
                    // Looked up again by id, because imgAccept is a local variable in onCreate.
                    findViewById<ImageView>(R.id.imgAccept).isClickable = true
                    findViewById<ImageView>(R.id.imgAccept).isEnabled = true
                    Log.v("ASDasdadasda", "token received")
                }
            }


            // Array and plain-text successes are only logged; they never set token or enable
            // accept.
            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header?>?,
                response: JSONArray?
            ) {
                super.onSuccess(statusCode, headers, response)
                Log.v("rerererer", response.toString())
            }


            override fun onSuccess(
                statusCode: Int,
                headers: Array<Header?>?,
                responseString: String?
            ) {
                super.onSuccess(statusCode, headers, responseString)
                Log.v("rerererer", responseString.toString())
            }

            // Failures of every form are only logged. Accept stays disabled and the auto-decline
            // timer keeps running.
            override fun onFailure(
                statusCode: Int,
                headers: Array<Header?>?,
                throwable: Throwable?,
                errorResponse: JSONObject?
            ) {
                super.onFailure(statusCode, headers, throwable, errorResponse)
                Log.v("rerererer", errorResponse.toString())
            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header?>?,
                throwable: Throwable?,
                errorResponse: JSONArray?
            ) {
                super.onFailure(statusCode, headers, throwable, errorResponse)

                Log.v("rerererer", errorResponse.toString())


            }

            override fun onFailure(
                statusCode: Int,
                headers: Array<Header?>?,
                responseString: String?,
                throwable: Throwable?
            ) {
                super.onFailure(statusCode, headers, responseString, throwable)

                Log.v("rerererer", responseString.toString())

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
        if (mWakelock?.isHeld == true) {
            mWakelock?.release()
        }
        // The lateinit player is unset if onCreate stopped before creating it, and reading it then
        // would throw.
        if (::mediaPlayer.isInitialized) {
            mediaPlayer.release()
        }
        super.onDestroy()
    }

    /**
     * MediaPlayer.create returns an already prepared player, which is why onCreate can call start
     * on it straight away.
     */
    fun defaultRingtonePlayer(context: Context): MediaPlayer {
        return MediaPlayer.create(context, Settings.System.DEFAULT_RINGTONE_URI)
    }

    /**
     * Returns the Ringtone that RingtoneManager gives for the default ringtone Uri; onCreate plays
     * through defaultRingtonePlayer instead.
     */
    fun getDefaultRingtone(context: Context): Ringtone =
        RingtoneManager
            .getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))

    /**
     * Each field is overwritten only when its extra is present, so a later intent without, for
     * example, token keeps the earlier value. onCreate also calls this with the launch intent.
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
     * Returns true only when some running process has this app's package name and foreground
     * importance. A null process list gives false.
     */
    fun appInForeground(context: Context): Boolean {

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val runningAppProcesses = activityManager.runningAppProcesses

        if (runningAppProcesses != null) {

            for (processInfo in runningAppProcesses) {

                if (processInfo.processName == context.packageName && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {

                    return true

                }

            }

        }

        return false

    }

}
