/*
 * Shared base for localized activities that shows a progress indicator, a message dialog and an
 * empty-state label, and asks for camera and microphone access. onCreate runs in a fixed order:
 * preferences, then the subclass's injectView, then analytics, then the permission check, and last
 * the presenter. Because of that order, injectView may use mPref but not presenter1 or
 * setScreenAnalytics. callLog forwards to that presenter, and setScreenAnalytics reports screen
 * names to Firebase Analytics.
 */
package com.obrira.android.base

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.garvevex.wardeh.utils.GPHelper
import com.garvevex.wardeh.utils.ScreenManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.obrira.android.R
import com.obrira.android.presenter.BasePresenter
import com.obrira.android.utils.CommonUtils
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.utils.ProgressBarHandler

@Suppress("DEPRECATION")
abstract class BaseActivity : LocalizationActivity(), BaseView {

    /**
     * Created in onCreate before injectView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPref: PreferenceHelper
    var presenter1: BasePresenter ?= null
    private var progressBarHanlder: ProgressBarHandler? = null
    /**
     * Request code attached to the combined camera and microphone request; the fragment base uses
     * the same value, 1000.
     */
    private val CAMERA_MIC_PERMISSION_REQUEST_CODE = 1000
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    protected abstract fun injectView()
    val screenManager = ScreenManager()
    val gpHelper = GPHelper()

    /**
     * Needs onCreate to have finished, because presenter1 stays null until its last step and the
     * !! then throws NullPointerException.
     */
    fun callLog(action: String, message: String) {
        presenter1!!.callLogWS(action, message)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPref = PreferenceHelper(this)
        injectView()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Only acts when either permission is missing; with both granted, no request or toast
        // appears.
        if (!checkPermissionForCameraAndMicrophone()) {
            requestPermissionForCameraAndMicrophone();
        }
        presenter1 = BasePresenter(this, mPref, gpHelper)
    }

    /**
     * The handler is created on the first call and reused after that, so repeated calls share one
     * instance.
     */
    override fun showProgress() {
        if (progressBarHanlder == null)
            progressBarHanlder = ProgressBarHandler(this)
        progressBarHanlder!!.show(this)
    }

    override fun hideProgress() {
        if (progressBarHanlder != null)
            progressBarHanlder?.let {
                it.hide()
            }
    }

    override fun showMessage(message: String) {
        // Builds a new dialog from dialog_msg on every call; that layout must hold
        // txtMedicationName and txtUpdate as AppCompatTextView, or the casts throw.
        val edit_alert_dialog_builder = MaterialDialog(this).customView(R.layout.dialog_msg, scrollable = true, noVerticalPadding = false)
        edit_alert_dialog_builder.window!!.setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.color.transparent))
        val dialogView = edit_alert_dialog_builder.getCustomView()
        val mTvText = dialogView?.findViewById<View>(R.id.txtMedicationName) as AppCompatTextView
        mTvText.text=message
        val mTvUpdate= dialogView?.findViewById<View>(R.id.txtUpdate) as AppCompatTextView
        // Tapping txtUpdate is the dialog's only dismiss action set here.
        mTvUpdate.setOnClickListener {
            edit_alert_dialog_builder.dismiss()
        }
        if (!edit_alert_dialog_builder.isShowing) {
            edit_alert_dialog_builder.show()
        }
    }

    /**
     * Looks the label up by id each time; if the layout has no empty_view, both lines do nothing.
     */
    override fun showEmptyView(msg: String) {
        findViewById<AppCompatTextView>(R.id.empty_view)?.visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.empty_view)?.text = msg
    }

    abstract fun addComponent()

    fun getColorRes(res: Int): Int = ContextCompat.getColor(this, res)

    fun getDrawableRes(res: Int): Drawable? = ContextCompat.getDrawable(this, res)

    /**
     * Hides the keyboard after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        CommonUtils.hideSoftKeyboard(this)
    }

    fun showToast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun hideEmptyView() {
        findViewById<AppCompatTextView>(R.id.empty_view)?.visibility = View.GONE
    }

    override fun onServerError(throwable: Throwable) {
    }

    fun requestPermissionForCameraAndMicrophone() {
        // When the system says a rationale is due for either permission, only a long toast is
        // shown and nothing is requested on this call; otherwise both permissions are requested
        // together.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CAMERA
            )
            || ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.RECORD_AUDIO
            )) {
            Toast.makeText(
                    this,
                    R.string.permissions_needed,
                    Toast.LENGTH_LONG
            ).show()
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                    CAMERA_MIC_PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * True only when both CAMERA and RECORD_AUDIO are granted; one denial makes it false.
     */
    fun checkPermissionForCameraAndMicrophone(): Boolean {
        val resultCamera = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
        )
        val resultMic = ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.RECORD_AUDIO
        )
        return resultCamera == PackageManager.PERMISSION_GRANTED &&
                resultMic == PackageManager.PERMISSION_GRANTED
    }
    /**
     * firebaseAnalytics is set after injectView, so calling this from injectView throws
     * UninitializedPropertyAccessException.
     */
    override fun setScreenAnalytics(screenName: String) {
        firebaseAnalytics.setCurrentScreen(this, screenName, null /* class override */)
    }
}
