/*
 * Runs the signed-in home screen. It swaps platform fragments into fl_container from a toolbar
 * drawer, four tab labels and a bottom bar. It also shows dialogs for logout, for a password or
 * fingerprint check in front of medical records, and for an occasional video-call rating. Screen
 * changes go through setNavigation or the bottom-bar handler, which record the shown screen in
 * newFragment and call openBottomMenuScreen. The back key, the help tooltip and onActivityResult
 * all read newFragment to decide what to do. Location and storage permissions are requested one
 * after the other, and the last known location is saved to mPref. Logout and feedback requests go
 * through presenters attached in injectView, and onLogout and onFeedback are the view callbacks of
 * their contracts.
 */
package com.obrira.android.home

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.app.Dialog
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.fingerprint.FingerprintManager
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.navigation.NavController

import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationView
import com.obrira.android.R
import com.obrira.android.activity.SignInActivity
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.LogoutContract
import com.obrira.android.contract.VideoFeedbackContract
import com.obrira.android.fragment.AccreditionsFragment
import com.obrira.android.fragment.AppointmentFragment
import com.obrira.android.fragment.ChatbotHistoryFragment
import com.obrira.android.fragment.HealthDataFragment
import com.obrira.android.fragment.MedRecordFragment
import com.obrira.android.fragment.MiaFragment
import com.obrira.android.fragment.MyHomeFragment
import com.obrira.android.model.PatientModel
import com.obrira.android.presenter.LogoutPresenter
import com.obrira.android.presenter.VideoFeedBackPresenter
import com.obrira.android.utils.CommonUtils
import com.obrira.android.utils.FingerprintHandler
import com.nhaarman.supertooltips.ToolTip
import com.nhaarman.supertooltips.ToolTipRelativeLayout
import com.nhaarman.supertooltips.ToolTipView

import de.hdodenhof.circleimageview.CircleImageView

import java.security.KeyStore
import java.text.SimpleDateFormat

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

import kotlinx.android.synthetic.main.activity_home.*

import me.ibrahimsn.lib.SmoothBottomBar
import me.leolin.shortcutbadger.ShortcutBadger

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener

class HomeActivity : BaseActivity(), VideoFeedbackContract.VideoTimeView, ToolTipView.OnToolTipViewClickedListener,
    LogoutContract.logoutView, LifecycleObserver {
    /**
     * The screen currently placed in fl_container, or null before the first navigation. Tab
     * guards, onBackPressed, addToolTipView and onActivityResult all branch on its type. It is set
     * just before each openBottomMenuScreen call, while openFragment leaves it unchanged.
     */
    private var newFragment: Fragment? = null
    /**
     * Alias under which generateKey stores the fingerprint key and generateCipher looks it up, so
     * both must use this same name.
     */
    private val KEY_NAME = "mykey"
    /**
     * 1 while the app process is started and 0 after it pauses, set by the ProcessLifecycleOwner
     * callbacks below. It stays 0 until the first ON_START arrives.
     */
    public var foreground = 0
    private var txtTitleName: AppCompatTextView? = null
    private var imgBackground: AppCompatImageView? = null
    private var imgProfile: CircleImageView? = null
    private lateinit var imgArrow: AppCompatImageView
    private lateinit var memberListView: ListView
    /**
     * Assigned only by setMemberList, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var patientArray: ArrayList<PatientModel>
    private var navigationView: NavigationView? = null
    private lateinit var logout_presenter: LogoutPresenter
    private lateinit var video_feedback_presenter: VideoFeedBackPresenter
    private var navController: NavController? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Last known coordinates from getCurrentLocation. They stay 0.0 when no fix is cached or
     * permission is refused, and copies are kept in mPref as strings.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private val TAG = "FigurePrintAuth"
    /**
     * The pattern has no zone field, so it reads and writes times in the device's default time
     * zone.
     */
    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    private var fingerprintManager: FingerprintManager? = null
    /**
     * Contract callback that shows the message as given. A null message throws at the !! before
     * anything is shown.
     */
    override fun onFeedback(message: String?) {
        showMessage(message!!)
    }

    /**
     * Creates both presenters from BaseActivity's mPref and gpHelper and attaches this activity as
     * their view. Both fields are lateinit, so this must run before any dialog button reaches
     * them.
     */
    override fun injectView() {
        logout_presenter = LogoutPresenter(this@HomeActivity, mPref, gpHelper)
        logout_presenter.attachView(this)
        video_feedback_presenter = VideoFeedBackPresenter(this@HomeActivity, mPref, gpHelper)
        video_feedback_presenter.attachView(this)
    }

    /**
     * Local sign-out. Email, password and the touch-id flag are read before clearPreference wipes
     * the store and are written back after it, so only these three survive. Every other preference
     * is lost, and the login flag is set to false.
     */
    override fun onLogout(message: String?) {
        mPref.setLogin(false)
        val password = mPref.getPassword()
        val touchId = mPref.getTouchId()
        val email = mPref.getEmail()
        mPref.clearPreference()
        mPref.setPassword(password)
        mPref.setEmail(email)
        mPref.setTouchId(touchId)
        val intent = Intent(this@HomeActivity, SignInActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes this activity and the rest of its task, so
        // back from SignInActivity cannot return to the home screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)

    }

    /**
     * ProcessLifecycleOwner sends ON_PAUSE for the whole process, shortly after its last activity
     * pauses, not for this activity alone.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onAppBackgrounded() {
        foreground = 0


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        foreground = 1

    }

    /**
     * The observer was added to the process-wide lifecycle in onCreate. Removing it here stops
     * that owner from holding and calling into this destroyed activity.
     */
    override fun onDestroy() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Registers the annotated onApp* methods. A new observer is brought up to the owner's
        // current state, so ON_START can arrive right away when the app is already started.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        val bottomBar = findViewById<SmoothBottomBar>(R.id.bottomBar)
        // Bottom bar indices map to screens: 0 is Mia, 1 appointments, 2 health data and 4
        // profile. Index 3 opens the password dialog instead of a fragment, and any other index
        // does nothing. Unlike setNavigation, these paths skip the same-screen check and the tab
        // label styling, so tapping 1 twice creates AppointmentFragment twice.
        bottomBar.onItemSelected = {
            when (it) {
                0 -> {
                    newFragment = MiaFragment()
                    openBottomMenuScreen(newFragment!!)
                }
                1 -> {
                    newFragment = AppointmentFragment()
                    openBottomMenuScreen(newFragment!!)
                }
                2 -> {
                    newFragment = HealthDataFragment()
                    openBottomMenuScreen(newFragment!!)
                }
                3 -> {
                    showDialog()
                }
                4 -> {
                    newFragment = MyHomeFragment()
                    openBottomMenuScreen(newFragment!!)
                }
            }
        }
        // When location is already granted, the fix is fetched now. Otherwise the answer to the
        // request arrives in onRequestPermissionsResult, which fetches it there.
        if (checkPermission()) {
            getCurrentLocation()
        } else {
            requestPermission()
        }
        try {
            ShortcutBadger.applyCount(applicationContext, 2)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Storage is requested here only when location is already granted. In the other case
        // onRequestPermissionsResult asks for it after the location prompt is answered, so
        // onCreate never raises both prompts at once.
        if (checkPermission() && !checkPermissionForRead()) {
            requestPermissionForRead()
        }
        // Counts launches carrying video_feedback=1 in mPref, and the rating dialog appears on
        // every fifth one. For example, counts 1 to 4 do nothing, and the fifth resets the count
        // to 0 and shows the dialog. If appointmentId is missing, the !! throws after the reset,
        // the catch only logs, and no dialog appears for that round.
        try {
            if (intent.getIntExtra("video_feedback", 0) == 1) {
                mPref.setCallCount(mPref.getCallCount() + 1)
                if (mPref.getCallCount() == 5) {
                    mPref.setCallCount(0)
                    val id = intent.getStringExtra("appointmentId")
                    showFeedbackDialog(id!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setUpToolbar()
        addComponent()
        // A missing message extra makes getStringExtra return null, so the !! throws and the catch
        // falls back to Mia, the same as an empty string. Any other text routes to nav_messages.
        try {
            if (intent.getStringExtra("message")!!.equals("")) {
                setNavigation(R.id.txtMia)
            } else {
                setNavigation(R.id.nav_messages)
            }
        } catch (e: Exception) {
            setNavigation(R.id.txtMia)
        }

        // Only logs keyboard visibility changes; no layout reacts to them.
        KeyboardVisibilityEvent.setEventListener(this, object : KeyboardVisibilityEventListener {
            override fun onVisibilityChanged(isOpen: Boolean) {
                if (isOpen) {
                    Log.e("hideSoftInput", "Software Keyboard was shown")
                } else {
                    Log.e("hideSoftInput", "Software Keyboard was not shown")
                }
            }
        })

    }

    /**
     * lastLocation returns the cached fix without requesting a new one and can succeed with null.
     * In that case the fields and preferences keep their previous values. No failure listener is
     * attached, so a failed task changes nothing.
     */
    private fun getCurrentLocation() {
        val task: Task<Location> = fusedLocationClient.lastLocation
        task.addOnSuccessListener(object : OnSuccessListener<Location?> {
            override fun onSuccess(location: Location?) {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    mPref.setLatitude(latitude.toString())
                    mPref.setLongitude(longitude.toString())
                }
            }
        })
    }

    /**
     * Request code for the location prompt, matched in onRequestPermissionsResult. Storage uses
     * 909 in both its request and its result branch.
     */
    private val PERMISSION_REQUEST_CODE = 200
    /**
     * True only when fine location is granted; coarse location alone counts as not granted.
     */
    private fun checkPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(applicationContext, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        return false
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, arrayOf(ACCESS_FINE_LOCATION), PERMISSION_REQUEST_CODE)
    }

    private fun checkPermissionForRead(): Boolean {
        if (ContextCompat.checkSelfPermission(applicationContext, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        return false
    }

    private fun requestPermissionForRead() {
        ActivityCompat.requestPermissions(this, arrayOf(READ_EXTERNAL_STORAGE), 909)
    }

    /**
     * Handles both prompts. After any location answer, a missing storage grant is requested next,
     * before the location outcome is even checked. An empty grantResults skips its branch. On
     * denial the message is shown, and when the system says a rationale is due, a non-cancelable
     * dialog lets the user ask again with the same request code, so that answer loops back here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQUEST_CODE && !checkPermissionForRead()) {
            requestPermissionForRead()
        }
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty()) {
                val locationAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED

                if (locationAccepted) {
                    getCurrentLocation()

                } else {
                    showMessage("Permission Denied, You cannot access location data.")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                            val builder = AlertDialog.Builder(this)
                            builder.setMessage("You need to allow access location the permissions")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes") { dialogInterface, i ->
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                            requestPermissions(arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), PERMISSION_REQUEST_CODE)
                                    }
                                    .setNegativeButton("No") { dialogInterface, i ->
                                        dialogInterface.cancel()
                                    }
                            val alert = builder.create()
                            alert.show()
                            return

                        }
                    }

                }
            }
            // A storage grant needs no follow-up work; only a denial is handled, in the same way
            // as for location.
            909 -> if (grantResults.isNotEmpty()) {
                val storageAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED

                if (!storageAccepted) {
                    showMessage("Permission Denied, You cannot access storage data.")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            val builder = AlertDialog.Builder(this)
                            builder.setMessage("You need to allow access storage permissions")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes") { dialogInterface, i ->
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                            requestPermissions(arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE), 909)
                                    }
                                    .setNegativeButton("No") { dialogInterface, i ->
                                        dialogInterface.cancel()
                                    }
                            val alert = builder.create()
                            alert.show()
                            return

                        }
                    }

                }
            }
        }
    }

    /**
     * ArrayAdapter puts each PatientModel's toString() into member_row_layout, which this
     * constructor expects to be a TextView. The adapter keeps the same ArrayList that was passed
     * in.
     */
    private fun setMemberList(listMember: ArrayList<PatientModel>) {
        this.patientArray = listMember

        val adapter = ArrayAdapter(this,
            R.layout.member_row_layout, patientArray)
        memberListView.adapter = adapter

        adapter.notifyDataSetChanged()

    }

    /**
     * Binds the four tab labels to setNavigation with their own ids, so tab taps and drawer items
     * share one routing path.
     */
    override fun addComponent() {
        val txtAppointment = findViewById<AppCompatTextView>(R.id.txtAppointment)
        txtAppointment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setNavigation(R.id.txtAppointment)
            }
        })
        val txtMia = findViewById<AppCompatTextView>(R.id.txtMia)
        txtMia.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setNavigation(R.id.txtMia)
            }
        })

        val txtMedRecord = findViewById<AppCompatTextView>(R.id.txtMedRecord)
        txtMedRecord.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setNavigation(R.id.txtMedRecord)
            }
        })

        val txtProfile = findViewById<AppCompatTextView>(R.id.txtProfile)
        txtProfile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                setNavigation(R.id.txtProfile)
            }
        })
    }

    fun setupDrawerMenu() {
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
    }

    /**
     * Binds the drawer header views and the help icon. helpIcon is lateinit and must be assigned
     * before the addToolTipView call at the end of this method.
     */
    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_menu)
        var title = getString(R.string.toolbar_appointment)
        setTitle(title)
        navigationView = findViewById(R.id.nav_view)
        // imgArrow and memberListView live in the first header view of the navigation drawer, not
        // in the activity layout.
        imgArrow = navigationView!!.getHeaderView(0).findViewById(R.id.imgArrow)
        memberListView = navigationView!!.getHeaderView(0).findViewById(R.id.memberListView)
        // Drawer items close the drawer and then route by their menu id; returning true marks the
        // item as selected.
        navigationView!!.setNavigationItemSelectedListener { item ->
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            setNavigation(item.itemId)
            true
        }
        // Before the drawer opens, the member list is collapsed and its arrow reset, so the drawer
        // always opens with the list hidden.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                CommonUtils.hideSoftKeyboard(this@HomeActivity)
                imgArrow.rotation = 0f
                hideEmptyView()
                memberListView.visibility = View.GONE
                setupDrawerMenu()
            }

        })

        helpIcon = toolbar.findViewById(R.id.img_help)

        // Help toggles the tooltip. A null toolTipV means none is shown; otherwise the shown one
        // is removed and the field cleared.
        toolbar.findViewById<LinearLayout>(R.id.lin_help).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (toolTipV == null) {
                    addToolTipView()
                } else {
                    toolTipV?.remove()
                    toolTipV = null
                }
            }
        })
        // On first run newFragment is still null, so the tooltip keeps its layout text. When
        // onCreate then opens a screen through openBottomMenuScreen, that call removes the tooltip
        // again.
        addToolTipView()
    }

    private fun setTitle(title: String) {
        val titleTV = findViewById<AppCompatTextView>(R.id.toolbarTitle)
        titleTV.text = title
    }

    /**
     * On the Mia screen, back asks for confirmation using the logout prompt and finishes the
     * activity on yes, without calling the logout presenter. On any other screen, back goes to Mia
     * instead.
     */
    override fun onBackPressed() {
        CommonUtils.hideSoftKeyboard(this@HomeActivity)
        if (newFragment is MiaFragment) {
            MaterialDialog(this@HomeActivity)
                .message(text = resources.getString(R.string.areYouSureToLogout))
                .positiveButton(text = resources.getString(R.string.yes))
                .positiveButton {
                    finish()
                }
                .negativeButton(text = resources.getString(R.string.no))
                .negativeButton {
                    it.dismiss()

                }.show()

        } else {
            setNavigation(R.id.txtMia)
        }

    }

    /**
     * Central router for tab labels and drawer items. Tab branches set the title, paint the chosen
     * label white with its selected icon and the others white_alpha_50, show activity_main_redtv
     * and replace the screen. Each branch skips all of this when that screen type is already
     * shown. Ids without a branch do nothing.
     */
    fun setNavigation(menuItem: Int) {
        CommonUtils.hideSoftKeyboard(this@HomeActivity)
        when (menuItem) {

            R.id.txtAppointment -> {
                if (newFragment !is AppointmentFragment) {
                    var title = getString(R.string.appointment)
                    setTitle(title)
                    txtAppointment.setTextColor(getColorRes(R.color.color_white))
                    txtMia.setTextColor(getColorRes(R.color.white_alpha_50))
                    txtMedRecord.setTextColor(getColorRes(R.color.white_alpha_50))
                    txtProfile.setTextColor(getColorRes(R.color.white_alpha_50))
                    txtAppointment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_appointment_click, 0, 0)
                    txtMia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home3x, 0, 0)
                    txtMedRecord.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_med_unclick, 0, 0)
                    txtProfile.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_profile_click_unclick, 0, 0)
                    newFragment = AppointmentFragment()
                    val ref = activity_main_redtv
                    ref.visibility = View.VISIBLE
                    openBottomMenuScreen(newFragment!!)
                }
            }
            R.id.txtMia, R.id.nav_home -> {
                // The Mia tab always reloads; nav_home only when another screen is shown
                if (menuItem == R.id.txtMia || newFragment !is MiaFragment) {
                    var title = getString(R.string.toolbar_mia)
                    setTitle(title)
                    txtAppointment.setTextColor(getColorRes(R.color.white_alpha_50))
                    txtMia.setTextColor(getColorRes(R.color.color_white))
                    txtMedRecord.setTextColor(getColorRes(R.color.white_alpha_50))
                    txtProfile.setTextColor(getColorRes(R.color.white_alpha_50))

                    txtAppointment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_appointment_unclick, 0, 0)
                    txtMia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home3x_selected, 0, 0)
                    txtMedRecord.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_med_unclick, 0, 0)
                    txtProfile.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_profile_click_unclick, 0, 0)
                    newFragment = MiaFragment()
                    val ref = activity_main_redtv
                    ref.visibility = View.VISIBLE
                    openBottomMenuScreen(newFragment!!)
                }
            }

            R.id.nav_rate -> {
                val packageName = packageName
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
                    startActivity(intent)
                } catch (anfe: ActivityNotFoundException) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
                    startActivity(intent)
                }
            }
            R.id.nav_invite_friends -> {
                invite()
            }
            // Drawer-only screens restyle no tab label, so the last selected tab keeps its
            // highlight.
            R.id.nav_chatbot_history -> {
                if (newFragment !is ChatbotHistoryFragment) {
                    setTitle("Chatbot History")
                    hideBottomMenu()
                    newFragment = ChatbotHistoryFragment()
                    openBottomMenuScreen(newFragment!!)
                    val ref = activity_main_redtv
                    ref.visibility = View.VISIBLE
                }
            }
            R.id.nav_regulator -> {
                if (newFragment !is AccreditionsFragment) {
                    var title = getString(R.string.toolbar_accredition)
                    setTitle(title)
                    hideBottomMenu()
                    newFragment = AccreditionsFragment()
                    val ref = activity_main_redtv
                    // The accreditations screen is the only one that hides activity_main_redtv;
                    // any later tab branch shows it again.
                    ref.visibility = View.GONE
                    openBottomMenuScreen(newFragment!!)
                }
            }
            // Asks for confirmation first, and only yes calls the presenter. The local sign-out
            // itself lives in onLogout.
            R.id.nav_logout -> {
                val builder = AlertDialog.Builder(this@HomeActivity)
                builder.setMessage(resources.getString(R.string.areYouSureToLogout))
                    .setCancelable(false)
                    .setPositiveButton(resources.getString(R.string.yes)) { dialogInterface, i ->
                        logout_presenter.callLogout()
                    }
                    .setNegativeButton(resources.getString(R.string.no)) { dialogInterface, i ->
                        dialogInterface.cancel()
                    }
                val alert = builder.create()
                alert.show()

            }
            // Medical records always go through the password or fingerprint dialog. showDialog
            // opens MedRecordFragment itself once the password matches.
            R.id.txtMedRecord -> {
                if (newFragment !is MedRecordFragment) {
                    showDialog()
                }
            }
            R.id.txtProfile -> {
                if (newFragment !is MyHomeFragment) {
                    var title = getString(R.string.toolbar_profile)
                    setTitle(title)
                    txtAppointment.setTextColor(getColorRes(R.color.white_alpha_50))
                    txtMia.setTextColor(getColorRes(R.color.white_alpha_50))
                    txtMedRecord.setTextColor(getColorRes(R.color.white_alpha_50))
                    txtProfile.setTextColor(getColorRes(R.color.color_white))
                    txtAppointment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_appointment_unclick, 0, 0)
                    txtMia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_home3x, 0, 0)
                    txtMedRecord.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_med_unclick, 0, 0)
                    txtProfile.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_profile_click, 0, 0)
                    newFragment = MyHomeFragment()
                    val ref = activity_main_redtv
                    ref.visibility = View.VISIBLE
                    openBottomMenuScreen(newFragment!!)
                }
            }
        }

    }

    /**
     * Replaces without a back stack, so only one screen lives in fl_container and back is left to
     * onBackPressed. An open tooltip is removed first, because its text was chosen for the screen
     * being left.
     */
    fun openBottomMenuScreen(fragment: Fragment) {
        if (toolTipV != null) {
            toolTipV?.remove()
            toolTipV = null
        }
        Log.d("inside", "yess")
        fragmentManager.beginTransaction().replace(R.id.fl_container, fragment).commit()
    }

    /**
     * Adds the fragment on top of the current one and records the transaction on the back stack
     * under the name "true". newFragment is not changed, so routing still sees the screen
     * underneath.
     */
    fun openFragment(fragment: Fragment) {
        Log.d("inside", "yess")
        fragmentManager.beginTransaction().add(R.id.fl_container, fragment).addToBackStack("true")
            .commit()
    }

    /**
     * Shares a fixed store link as plain text with any app that accepts ACTION_SEND.
     */
    private fun invite() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store")
        sendIntent.type = "text/plain"
        startActivity(sendIntent)
    }

    /**
     * Results reach the activity first. They are passed on only while the profile screen is
     * current and are dropped for every other screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (newFragment is MyHomeFragment) {
            (newFragment as MyHomeFragment).onActivityResult(requestCode, resultCode, data)
        }
    }

    private lateinit var helpIcon: AppCompatImageView
    private var toolTipV: ToolTipView? = null
    /**
     * Builds a black, shadowed tooltip anchored to the help icon, with text chosen by the current
     * screen type. For null, chatbot history, accreditations or health data, the layout's default
     * text stays.
     */
    private fun addToolTipView() {
        val toolTip = ToolTip()
            .withContentView(LayoutInflater.from(this).inflate(R.layout.tooltip_textview, null))
            .withColor(Color.BLACK)
            .withShadow()
        val tooltip_text = toolTip.getContentView().findViewById<AppCompatTextView>(R.id.tooltip_text)
        if (newFragment is MiaFragment) {
            tooltip_text.text = resources.getString(R.string.home_tooltip)
        } else if (newFragment is MedRecordFragment) {
            tooltip_text.text = resources.getString(R.string.medrecord_tooltip)
        } else if (newFragment is MyHomeFragment) {
            tooltip_text.text = resources.getString(R.string.profile_tooltip)
        } else if (newFragment is AppointmentFragment) {
            tooltip_text.text = resources.getString(R.string.appointment_tooltip)
        }
        val layout = findViewById<ToolTipRelativeLayout>(R.id.activity_main_tooltipRelativeLayout)
        // toolTipV keeps the shown view so that help, openBottomMenuScreen and the click callback
        // can tell whether one is open.
        toolTipV = layout.showToolTipForView(toolTip, helpIcon)
        toolTipV?.setOnToolTipViewClickedListener(this@HomeActivity)
    }

    /**
     * A tap on the tooltip only clears the reference, so the next help tap builds a new tooltip
     * instead of trying to remove one.
     */
    override fun onToolTipViewClicked(toolTipView: ToolTipView?) {
        toolTipV = null
    }

    /**
     * Password check in front of medical records. With the touch-id preference on, the fingerprint
     * area is shown, a fresh key and cipher are built, and FingerprintHandler starts
     * authentication with this dialog and text view. If the key or cipher setup throws, the
     * password field is shown instead. With the preference off, only the password field shows.
     */
    private fun showDialog() {
        val dialog = Dialog(this@HomeActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.password_dialog)
        val cancel_btn: Button = dialog.findViewById(R.id.no_btn)
        val ok_btn: Button = dialog.findViewById(R.id.yes_btn)
        val text: TextView = dialog.findViewById(R.id.textz)
        val thumb_layout: LinearLayout = dialog.findViewById(R.id.thumb_layout)
        val password_layout: LinearLayout = dialog.findViewById(R.id.password_layout)
        text.text = getString(R.string.security_thumb)
        val touch = mPref.getTouchId()
        if (touch) {
            fingerprintManager = getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager
            val helper = FingerprintHandler(text, this@HomeActivity, dialog)
            password_layout.visibility = View.GONE
            thumb_layout.visibility = View.VISIBLE
            val use_pass_instead: TextView = dialog.findViewById(R.id.use_pass_instead)
            use_pass_instead.text = getString(R.string.use_password_instead)
            use_pass_instead.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    password_layout.visibility = View.VISIBLE

                }
            })
            Log.d(TAG, "checkFinger return else")
            try {
                generateKey()
                val cipher = generateCipher()
                // cryptoObject is kept in a field while the handler's authentication runs.
                cryptoObject = FingerprintManager.CryptoObject(cipher)
                helper.doAuth(fingerprintManager!!, cryptoObject!!)
            } catch (e: Exception) {
                Log.e(TAG, "Fingerprint key unavailable", e)
                password_layout.visibility = View.VISIBLE
            }
        } else {
            password_layout.visibility = View.VISIBLE
            thumb_layout.visibility = View.GONE
        }
        // These are the same views as cancel_btn and ok_btn, looked up again to set their labels.
        val noBtn = dialog.findViewById<Button>(R.id.no_btn)
        val yesBtn = dialog.findViewById<Button>(R.id.yes_btn)
        noBtn.text = getString(R.string.cancel)
        yesBtn.text = getString(R.string.ok)
        ok_btn.setOnClickListener {
            val pass_edit = dialog.findViewById<EditText>(R.id.pass_edit)
            pass_edit.hint = getString(R.string.password)
            // On a match the keyboard is hidden, the medical records tab is highlighted,
            // MedRecordFragment replaces the screen and the dialog closes. A mismatch keeps the
            // dialog open and shows an error message.
            if (pass_edit.text.toString().equals(mPref.getPassword())) {
                val view = dialog.getCurrentFocus()
                val imm = view?.getContext()
                    ?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                if (imm.isActive) {
                    imm.toggleSoftInput(
                        0, InputMethodManager.HIDE_NOT_ALWAYS
                    )
                }
                var title = getString(R.string.toolbar_med_record)
                setTitle(title)
                txtAppointment.setTextColor(getColorRes(R.color.white_alpha_50))
                txtMia.setTextColor(getColorRes(R.color.white_alpha_50))
                txtMedRecord.setTextColor(getColorRes(R.color.color_white))
                txtProfile.setTextColor(getColorRes(R.color.white_alpha_50))
                txtAppointment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_appointment_unclick, 0, 0)
                txtMia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mia_unclick, 0, 0)
                txtMedRecord.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_med_click, 0, 0)
                txtProfile.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_profile_click_unclick, 0, 0)

                newFragment = MedRecordFragment()
                val ref = activity_main_redtv
                ref.visibility = View.VISIBLE
                openBottomMenuScreen(newFragment!!)
                dialog.dismiss()
            } else {
                val message = resources.getString(R.string.pleaseEnterCorrectPassword)
                showMessage(message)
            }
        }
        cancel_btn.setOnClickListener { dialog.dismiss() }

        // Width is 95 percent of the screen width, truncated: a 1080 px wide screen gives 1026 px.
        // The transparent window background leaves only the layout's own background visible.
        val width = (resources.displayMetrics.widthPixels * 0.95).toInt()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    /**
     * Rating prompt that back and outside taps cannot dismiss, so one of its two buttons must
     * close it.
     */
    private fun showFeedbackDialog(appointmentId: String) {
        Log.d("inside", "yes1 $appointmentId")
        val dialog = Dialog(this@HomeActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_video_call_rating)
        // cancel_btn holds the send button and ok_btn the no button. Send passes the appointment
        // id, the rating rounded to an Int (3.5 stars becomes 4) and the typed text to the
        // presenter, then closes the dialog.
        val cancel_btn: Button = dialog.findViewById(R.id.send_btn)
        val ok_btn: Button = dialog.findViewById(R.id.no_btn)
        val feedback_edit: EditText = dialog.findViewById(R.id.rating_feedback)
        val ratingBar: RatingBar = dialog.findViewById(R.id.ratingBar)
        ok_btn.setOnClickListener {
            dialog.dismiss()
        }
        cancel_btn.setOnClickListener {
            video_feedback_presenter.callVideoFeedbackSend(
                appointmentId, Math.round(ratingBar.getRating()),
                feedback_edit.getText().toString()
            )
            dialog.dismiss()
        }
        val width = (resources.displayMetrics.widthPixels * 0.95).toInt()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }


    /**
     * keyStore is set by generateKey and read by generateCipher, so generateKey must run first or
     * the lookup has no store to read.
     */
    private var keyStore: KeyStore? = null
    private var keyGenerator: KeyGenerator? = null
    private var cryptoObject: FingerprintManager.CryptoObject? = null

    /**
     * Creates an AES key for CBC with PKCS7 padding under KEY_NAME, replacing any key already
     * stored under that alias. Because user authentication is required, the key cannot be used
     * until the fingerprint check succeeds.
     */
    private fun generateKey() {
        // Import the Android KeyStore
        keyStore = KeyStore.getInstance("AndroidKeyStore")
        // Generate keys
        keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore")

        //KeyStore.load has to be called first to initialize the keys
        if (keyStore != null) {
            keyStore!!.load(null)
        }
        keyGenerator?.init(
            KeyGenParameterSpec.Builder(
                KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build()
        )

        if (keyGenerator != null) {
            keyGenerator!!.generateKey()
        }
    }

    /**
     * The transformation must match the key's block mode and padding from generateKey, or init
     * rejects the key. The cipher is set up for encryption and handed to FingerprintManager inside
     * a CryptoObject.
     */
    private fun generateCipher(): Cipher {
        val cipher: Cipher = Cipher.getInstance(
            KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7
        )
        val key: SecretKey? = keyStore?.getKey(KEY_NAME, null) as SecretKey
        cipher.init(Cipher.ENCRYPT_MODE, key)

        return cipher
    }

    /**
     * Opens medical records directly, with the same title and tab styling as a matched password in
     * showDialog. There is no password check and no same-screen check, so it always replaces the
     * current screen.
     */
    fun openMedicalFragment() {
        var title = getString(R.string.toolbar_med_record)
        setTitle(title)
        txtAppointment.setTextColor(getColorRes(R.color.white_alpha_50))
        txtMia.setTextColor(getColorRes(R.color.white_alpha_50))
        txtMedRecord.setTextColor(getColorRes(R.color.color_white))
        txtProfile.setTextColor(getColorRes(R.color.white_alpha_50))
        txtAppointment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_appointment_unclick, 0, 0)
        txtMia.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mia_unclick, 0, 0)
        txtMedRecord.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_med_click, 0, 0)
        txtProfile.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_profile_click_unclick, 0, 0)

        newFragment = MedRecordFragment()
        val ref = activity_main_redtv
        ref.visibility = View.VISIBLE
        openBottomMenuScreen(newFragment!!)
    }

    private fun hideBottomMenu() {

    }
}
