/*
 * Fragment counterpart of the activity base, built on the framework android.app.Fragment. It uses
 * the host activity as the context for the presenter, preferences, dialogs, toasts and permission
 * calls. onCreate sets analytics, then preferences, then calls the subclass's injectView, then
 * creates the presenter. Because of that order, injectView may use mPref and setScreenAnalytics
 * but not presenter1. The empty-view methods reach the fragment's own view, so they only work
 * while that view exists.
 */
package com.obrira.android.base

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.garvevex.wardeh.utils.GPHelper
import com.garvevex.wardeh.utils.ScreenManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.obrira.android.R
import com.obrira.android.presenter.BasePresenter
import com.obrira.android.utils.PreferenceHelper
import com.obrira.android.utils.ProgressBarHandler

abstract class BaseFragment : Fragment(), BaseView {
    lateinit var mPref: PreferenceHelper
    var presenter1: BasePresenter?=null
    private var progressBarHanlder: ProgressBarHandler? = null
    private val CAMERA_MIC_PERMISSION_REQUEST_CODE = 1000
    protected abstract fun injectView()
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    val screenManager = ScreenManager()
    val gpHelper = GPHelper()
    /**
     * onCreate comes after attachment, so activity is non-null for these calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
        mPref = PreferenceHelper(activity)
        injectView()
        presenter1 = BasePresenter(activity, mPref, gpHelper)
    }
    /**
     * Throws NullPointerException if called before onCreate has assigned presenter1.
     */
    fun callLog(action: String, message: String) {
        presenter1!!.callLogWS(action,message)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * The handler is created against the host activity on the first call and reused on later
     * calls.
     */
    override fun showProgress() {
        if (progressBarHanlder == null)
            progressBarHanlder = ProgressBarHandler(activity)
        progressBarHanlder!!.show(activity)
    }

    override fun hideProgress() {
        if (progressBarHanlder != null)
            progressBarHanlder?.let {
                it.hide()
            }
    }

    /**
     * Same dialog as the activity base: each call builds a fresh dialog_msg dialog whose
     * txtMedicationName and txtUpdate must be AppCompatTextView, or the casts throw. Tapping
     * txtUpdate dismisses it.
     */
    override fun showMessage(message: String) {
        val edit_alert_dialog_builder = MaterialDialog(activity).customView(R.layout.dialog_msg, scrollable = true, noVerticalPadding = false)
        edit_alert_dialog_builder.window!!.setBackgroundDrawable(ContextCompat.getDrawable(activity, android.R.color.transparent))
        val dialogView = edit_alert_dialog_builder.getCustomView()
        val mTvText = dialogView?.findViewById<View>(R.id.txtMedicationName) as AppCompatTextView
        mTvText.text=message
        val mTvUpdate= dialogView?.findViewById<View>(R.id.txtUpdate) as AppCompatTextView
        mTvUpdate.setOnClickListener {
            edit_alert_dialog_builder.dismiss()
        }
        if (!edit_alert_dialog_builder.isShowing) {
            edit_alert_dialog_builder.show()
        }
    }

    /**
     * Unlike the activity base, this shows the error's message as a short toast.
     */
    override fun onServerError(throwable: Throwable) {
        Toast.makeText(activity, throwable.message, Toast.LENGTH_SHORT).show()
    }

    override fun showEmptyView(msg: String) {
        // view!! throws if this is called before onCreateView or after onDestroyView, and a layout
        // without empty_view throws NullPointerException on these lines.
        view!!.findViewById<AppCompatTextView>(R.id.empty_view).visibility = View.VISIBLE
        view!!.findViewById<AppCompatTextView>(R.id.empty_view).text = msg
    }

    override fun hideEmptyView() {
        // The safe call tolerates a missing empty_view, but a missing fragment view still throws.
        view!!.findViewById<AppCompatTextView>(R.id.empty_view)?.visibility = View.GONE
    }

    /**
     * These resource lookups resolve against the host activity, so the fragment must be attached.
     */
    fun getColorRes(res: Int): Int = ContextCompat.getColor(activity, res)

    /**
     * Returns the fragment's view, throwing IllegalStateException that names this fragment when
     * there is none.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    /**
     * Returns the host activity, or throws IllegalStateException naming this fragment when it is
     * detached.
     */
    fun requireActivity(): Activity = activity ?: throw IllegalStateException("Fragment $this not attached to an activity")

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    fun getDrawableRes(res: Int): Drawable? = ContextCompat.getDrawable(activity, res)

    fun showToast(msg: String?) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
    }

    fun requestPermissionForCameraAndMicrophone() {
        // If a rationale is due for either permission, a long toast appears and nothing is
        // requested on this call. Otherwise both permissions are requested together with code
        // 1000, and the result is delivered to the host activity's callback.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.CAMERA
            )
            || ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                Manifest.permission.RECORD_AUDIO
            )) {
            Toast.makeText(
                activity,
                com.obrira.android.R.string.permissions_needed,
                Toast.LENGTH_LONG
            ).show()
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                CAMERA_MIC_PERMISSION_REQUEST_CODE
            )
        }
    }
    /**
     * True only if both CAMERA and RECORD_AUDIO are granted to the host activity.
     */
    fun checkPermissionForCameraAndMicrophone(): Boolean {
        val resultCamera = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.CAMERA
        )
        val resultMic = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.RECORD_AUDIO
        )
        return resultCamera == PackageManager.PERMISSION_GRANTED &&
                resultMic == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Reports the screen name against the host activity; needs onCreate to have set
     * firebaseAnalytics.
     */
    override fun setScreenAnalytics(screenName: String) {
        firebaseAnalytics.setCurrentScreen(activity, screenName, null /* class override */)
    }

}
