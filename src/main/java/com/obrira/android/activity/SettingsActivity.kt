/*
 * Builds the settings screen: on creation it shows or hides cards for fingerprint unlock, camera
 * and microphone permission, and notification settings based on the device's current state, then
 * wires each card to its action. The fingerprint switch goes through showDialog, which flips the
 * stored touchId preference only after the typed password matches the stored one. Google Fit
 * access is checked against fitnessOptions. If permission is missing, it is requested with
 * GOOGLE_FIT_PERMISSIONS_REQUEST_CODE, and onActivityResult resumes by calling accessGoogleFit.
 * accessGoogleFit reads a year of daily step totals and opens StepCounterActivity on success.
 */
package com.obrira.android.activity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch

import androidx.annotation.RequiresApi
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.fitness.result.DataReadResponse
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.home.HomeActivity
import com.obrira.android.presenter.ChangePassPresenter

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class SettingsActivity : BaseActivity() {
    private lateinit var presenter: ChangePassPresenter
    /**
     * Stays null until checkFinger assigns it from the fingerprint system service.
     */
    private var fingerprintManager: FingerprintManager ?= null

    /**
     * Request code sent with the CAMERA plus RECORD_AUDIO request made from the
     * enable_micro_settings card.
     */
    var CAMERA_MIC_PERMISSION_REQUEST_CODE = 1002
    /**
     * Request code for GoogleSignIn.requestPermissions; onActivityResult matches it to restart the
     * Fit read once access is granted.
     */
    val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 9812

    protected override fun injectView() {
    }

    override fun addComponent() {
        setUpToolbar()
    }

    override fun onResume() {
        super.onResume()
        setScreenAnalytics("SettingsScreen")
    }
    /**
     * setContentView must run before addComponent, because setUpToolbar looks up toolbar views by
     * id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_settings)
        addComponent()
        // Auto-mirroring flips the chevron in right-to-left layouts, so it still points forward
        // after switching to Arabic.
        val rightIcon = resources.getDrawable(R.drawable.ic_chevron_right_grey_700_24dp)
        rightIcon.isAutoMirrored = true
        findViewById<ImageView>(R.id.settings_right_icon_1).setImageDrawable(rightIcon)

        // Any exception here, including a null touchId preference hitting the !! below, is
        // swallowed, and the card keeps whatever visibility it had already been given.
        try {
            if (checkFinger()) {
                findViewById<CardView>(R.id.enable_touch_btn).visibility = View.VISIBLE
                val isEnabled = mPref?.touchId
                // The switch starts out mirroring the saved touchId preference.
                if (isEnabled!!) {
                    findViewById<Switch>(R.id.switchz).isChecked = true
                } else {
                    findViewById<Switch>(R.id.switchz).isChecked = false
                }
                // The click arrives after the switch has already toggled itself; showDialog either
                // commits that change to the preference or reverts the switch.
                findViewById<Switch>(R.id.switchz).setOnClickListener {
                    showDialog()
                }
            } else {
                findViewById<CardView>(R.id.enable_touch_btn).visibility = View.GONE
            }
        }
        catch (E:Exception){

        }

        findViewById<CardView>(R.id.change_pass_btn).setOnClickListener {
                screenManager.openChangePasswordScreen(
                    this@SettingsActivity,
                    ChangePasswordActivity::class.java
                )
        }

        try {
            // The card appears only while checkPermissionForCameraAndMicrophone reports false, so
            // it disappears once both permissions are held.
            if (!checkPermissionForCameraAndMicrophone()){
                findViewById<CardView>(R.id.enable_micro_settings).visibility = View.VISIBLE
            }
            else{
                findViewById<CardView>(R.id.enable_micro_settings).visibility = View.GONE
            }
        }
        catch (e:Exception){

        }

        try {
            // The card is shown only when notifications are disabled for this app.
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()){
                findViewById<CardView>(R.id.enable_notif_settings).visibility = View.GONE
            }
            else{
                findViewById<CardView>(R.id.enable_notif_settings).visibility = View.VISIBLE
            }
        }
        catch (e:Exception){

        }

        findViewById<CardView>(R.id.change_language_btn).setOnClickListener{
            selectLanguageDialog()
        }

        findViewById<CardView>(R.id.enable_notif_settings).setOnClickListener{
            val settingsIntent: Intent = Intent()
            // Both the legacy app_package/app_uid extras and the EXTRA_APP_PACKAGE key are set, so
            // the app notification settings screen can find the package on older and newer Android
            // releases.
            settingsIntent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            settingsIntent.putExtra("app_package", packageName)
            settingsIntent.putExtra("app_uid", applicationInfo.uid)
            settingsIntent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            startActivity(settingsIntent)
        }

        findViewById<CardView>(R.id.enable_micro_settings).setOnClickListener {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission
                        .CAMERA,
                    Manifest.permission.RECORD_AUDIO
                ),
                CAMERA_MIC_PERMISSION_REQUEST_CODE
            )
        }

        findViewById<LinearLayout>(R.id.google_fit_data).setOnClickListener {
            // The account is bound to fitnessOptions, so the permission check and the request
            // below cover exactly the step data types declared there.
            val account = GoogleSignIn.getAccountForExtension(this, fitnessOptions)
            if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
                GoogleSignIn.requestPermissions(
                    this,
                    GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                    account,
                    fitnessOptions
                )
            } else {
                Log.d("mubi", "yes")

                accessGoogleFit()
            }
        }
    }

    protected override fun onDestroy() {
        super.onDestroy()
        // Dismisses any progress indicator shown through the base class, so it does not outlive
        // the window.
        hideProgress()
    }

    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = "Verify Identity"
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{
                onBackPressed()
        }
    }

    /**
     * Checks fields in order and stops at the first failure: it shows a message and focuses a
     * field, and only when every check passes does it send the three trimmed values to the
     * presenter. Example: new "Abc123" with confirm "Abc124" passes the earlier checks, then fails
     * the match and focuses new_pass.
     */
    private  fun validateField() {
        if (findViewById<AppCompatEditText>(R.id.cur_pass).text.toString().trim().isEmpty()) {
            showMessage("Please enter current password")
            findViewById<AppCompatEditText>(R.id.cur_pass).requestFocus()
        } else if (findViewById<AppCompatEditText>(R.id.new_pass).text.toString().trim()
                .isEmpty()
        ) {
            showMessage("Please enter new password")
            findViewById<AppCompatEditText>(R.id.new_pass).requestFocus()
        } else if (!gpHelper.isValidPassword(
                findViewById<AppCompatEditText>(R.id.new_pass).text.toString().trim()
            )
        ) {
            showMessage("Password must contain at least 1 capital letter,1 small letters and at least 1 number")
            findViewById<AppCompatEditText>(R.id.new_pass).requestFocus()
        } else if (findViewById<AppCompatEditText>(R.id.cnf_pass).text.toString().trim()
                .isEmpty()
        ) {
            showMessage("Please enter confirm password")
            findViewById<AppCompatEditText>(R.id.cnf_pass).requestFocus()
        } else if (findViewById<AppCompatEditText>(R.id.cnf_pass).text.toString().trim() !=
            findViewById<AppCompatEditText>(R.id.new_pass).text.toString().trim()
        ) {
            showMessage("New and confirm passwords do not match" + "\n")
            findViewById<AppCompatEditText>(R.id.new_pass).requestFocus()
        } else {

            presenter.callChangePass(
                findViewById<AppCompatEditText>(R.id.cur_pass).text.toString().trim(),
                findViewById<AppCompatEditText>(R.id.new_pass).text.toString().trim(),
                findViewById<AppCompatEditText>(R.id.cnf_pass).text.toString().trim()
            )
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun checkFinger(): Boolean {
        // Fingerprint unlock is offered only when hardware exists, at least one fingerprint is
        // enrolled and the keyguard is secure; any one failing returns false.
        val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        fingerprintManager =
            getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
        try {
            return if (!fingerprintManager!!.isHardwareDetected) {
                false
            } else if (!fingerprintManager!!.hasEnrolledFingerprints()) {
                false
            } else if (!keyguardManager.isKeyguardSecure) {
                false
            } else true



        }catch (E:SecurityException){
            E.printStackTrace()
        }
        return  true

    }

    private fun showDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so only the yes and no buttons close it and the switch and preference
        // cannot end up out of step through a back press.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.password_dialog)
        val yesBtn = dialog.findViewById(R.id.yes_btn) as Button
        val noBtn = dialog.findViewById(R.id.no_btn) as Button
        yesBtn.setOnClickListener {
            // Compares the untrimmed input with the stored password; on a match, touchId is
            // inverted to agree with the switch, which already shows the new state.
            if (dialog.findViewById<EditText>(R.id.pass_edit).text.toString() == mPref?.password){
                mPref?.touchId = !mPref?.touchId!!
                val imm =
                    dialog.currentFocus?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS)
                }

                dialog.dismiss()
            }
            else {
                val pleaseEnterCorrectPassword = resources.getString(R.string.pleaseEnterCorrectPassword)
                showMessage(pleaseEnterCorrectPassword)
            }

        }

        noBtn.setOnClickListener {

            // Undoes the toggle the switch made on click, so it again matches the unchanged
            // preference.
            findViewById<Switch>(R.id.switchz).isChecked = !findViewById<Switch>(R.id.switchz).isChecked
            dialog.dismiss()

        }
        // The dialog takes 95% of the screen width, for example 1026 px on a 1080 px wide display,
        // with its height wrapping its content.
        val width = (resources.displayMetrics.widthPixels * 0.95).toInt()

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    fun selectLanguageDialog() {
        // Scrollable, so the language buttons stay reachable on short screens.
        val dialog = MaterialDialog(this).customView(R.layout.dialog_select_language, scrollable = true)
        dialog.window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(
                this,
                android.R.color.transparent
            )
        )
        dialog.setCancelable(true)


        val customView = dialog.getCustomView()

        val buttonArabic = customView!!.findViewById<Button>(R.id.button2)
        val buttonEnglish = customView!!.findViewById<Button>(R.id.button3)

        // Each language button stores a language code, closes the dialog, finishes this screen and
        // starts HomeActivity with lang_selected set to 1, so the home screen is rebuilt under the
        // new language.
        buttonArabic.setOnClickListener {
            setLanguage("en")
            dialog.dismiss()
            finish()
            var intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("lang_selected", 1)
            startActivity(intent)
        }
        buttonEnglish.setOnClickListener {
            setLanguage("ar")
            dialog.dismiss()
            finish()
            var intent = Intent(this, HomeActivity::class.java)
            intent.putExtra("lang_selected", 1)
            startActivity(intent)
        }


        // Guards against showing the same dialog instance twice.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Read-only access to raw step deltas and their aggregate. This one object is used for the
     * account lookup, the permission check and the request, so all three cover the same scope.
     */
    val fitnessOptions: FitnessOptions = FitnessOptions.builder()
        .addDataType(
            DataType.TYPE_STEP_COUNT_DELTA,
            FitnessOptions.ACCESS_READ
        )
        .addDataType(
            DataType.AGGREGATE_STEP_COUNT_DELTA,
            FitnessOptions.ACCESS_READ
        )
        .build()

    fun accessGoogleFit() {
        // The window runs from one calendar year before now up to now, both in epoch milliseconds.
        val cal: Calendar = Calendar.getInstance()
        cal.setTime(Date())
        val endTime: Long = cal.getTimeInMillis()
        cal.add(Calendar.YEAR, -1)
        val startTime: Long = cal.getTimeInMillis()
        // Aggregating into one-day buckets yields about 365 daily step totals for the year-long
        // range.
        val readRequest: DataReadRequest = DataReadRequest.Builder()
            .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .bucketByTime(1, TimeUnit.DAYS)
            .build()
        val account = GoogleSignIn.getAccountForExtension(this, fitnessOptions)
        Fitness.getHistoryClient(this, account)
            .readData(readRequest)
            .addOnSuccessListener(OnSuccessListener<DataReadResponse> { response ->
                Log.d("mubi", "success " + response.toString())
                // Success only opens StepCounterActivity; the response itself is logged but not
                // passed on.
                startActivity(Intent(this,StepCounterActivity::class.java))

            })
            .addOnFailureListener(OnFailureListener { e ->
                Log.d("mubi", "fail " + e.toString())
                // Any failure, such as revoked access or no connectivity, ends in the generic
                // unknownError message.
                showMessage(resources.getString(R.string.unknownError))
            })
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("mubi", "onresult ")

        // Only an OK result for the Fit request code retries the read; a cancelled consent screen
        // or any other request code does nothing here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
                Log.d("mubi", "onresult ")

                accessGoogleFit()
            }
        }
    }
}
