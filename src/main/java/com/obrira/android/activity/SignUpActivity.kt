/*
 * Runs a registration screen that collects a name, email, password, date of birth, an ID value and
 * a chosen surgery. It checks them in a fixed order and, only when every check passes, writes them
 * to mPref and asks SignUpPresenter to register with the password. A second path signs in through
 * Facebook, reads the profile with a Graph request and hands it to the presenter, first asking for
 * an email when the profile has none. The presenter calls back through onSurgeryLoad with search
 * results for the surgery dialog, and through openHomeScreen after success. Fields such as
 * selectedSurgery, selectedSurgeryID, dateValue and finalDate are written by dialogs and callbacks
 * and read later by validateField.
 */
package com.obrira.android.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ListView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.SignUpContract
import com.obrira.android.home.HomeActivity
import com.obrira.android.model.HospitalModel
import com.obrira.android.model.SurgeryData
import com.obrira.android.presenter.SignUpPresenter
import com.obrira.android.utils.CommonUtils
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

import kotlinx.android.synthetic.main.activity_sign_up.*

import org.json.JSONException

class SignUpActivity : BaseActivity(), SignUpContract.SignUpView,
    DatePickerDialog.OnDateSetListener {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results carrying any
     * other code are ignored there.
     */
    private val CAMERA_MIC_PERMISSION_REQUEST_CODE = 1000
    /**
     * Created and attached in injectView and detached in onDestroy; the presenter reports back
     * through the SignUpView methods of this class.
     */
    internal lateinit var presenter: SignUpPresenter
    /**
     * Birth date used for the age check. addComponent sets it to the current moment and onDateSet
     * replaces it, so it is set before validateField can read it.
     */
    lateinit var finalDate: Calendar
    internal lateinit var materialDialog: MaterialDialog
    /**
     * Display format for txtDOB, e.g. day 5 of March shows as "05 Mar," followed by the year.
     */
    private val formater = SimpleDateFormat("dd MMM,yyyy")
    /**
     * Birth date string saved with mPref.setDob. addComponent fills it zero-padded through
     * formater1, while onDateSet builds it without padding.
     */
    private var dateValue = ""
    private val formater1 = SimpleDateFormat("yyyy-MM-dd")
    private var callbackManager: CallbackManager? = null
    /**
     * True only after a row is picked from the list in the current dialog. Each opening of the
     * dialog resets it to false, and the Update button only writes the surgery into txtSurgery2
     * when it is true.
     */
    var isSelectFromData = false
    var selectedSurgery = ""
    /**
     * Stays -1 until a surgery is chosen. It is stored with mPref.setSurgeryId during
     * registration.
     */
    private var selectedSurgeryID = -1
    private var hospitalID = -1
    private var selectedSurgeryAddress: String? = ""
    private lateinit var listView: ListView
    private lateinit var surgeryArrayList: ArrayList<SurgeryData>
    private lateinit var adapter: ArrayAdapter<SurgeryData>
    private var hospitalArrayList: ArrayList<HospitalModel>? = null

    override fun injectView() {
        // The presenter gets the preference and helper objects from the base class. attachView
        // lets it call onSurgeryLoad and openHomeScreen back.
        presenter = SignUpPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onResume() {
        super.onResume()
        setScreenAnalytics("SignUpScreen")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        // Must exist before registerCallback below and before onActivityResult forwards results,
        // because that method dereferences it with !!.
        callbackManager = CallbackManager.Factory.create()
        // The same gpHelper.filter limits what can be typed into the email field and both password
        // fields.
        edtPassword.filters = arrayOf<InputFilter>(gpHelper.filter)
        edtEmail.filters = arrayOf<InputFilter>(gpHelper.filter)
        edtConfirmPassword.filters = arrayOf<InputFilter>(gpHelper.filter)
        language.text = currentLanguage.displayName
        language.setOnClickListener({
            selectLanguageDialog()
        })

        ll_sign_in_fb.setOnClickListener {
            // A Facebook login starts only when there is no current access token; with a token
            // present the tap does nothing.
            if (AccessToken.getCurrentAccessToken() == null) {
                LoginManager.getInstance()
                    .logInWithReadPermissions(
                        this@SignUpActivity,
                        listOf("public_profile", "email", "user_location")
                    )

            }
        }
        // Forces the login to run in a web view rather than handing off to the Facebook app.
        LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_VIEW_ONLY
        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // On success the token goes to GraphLoginRequest, which fetches the profile
                    // and drives the rest of the Facebook sign-up.
                    GraphLoginRequest(loginResult!!.accessToken)
                }

                override fun onCancel() {
                    Log.v("onError", "onError")
                }

                override fun onError(exception: FacebookException) {
                    Log.v("onError", exception?.message)
                }
            })

        // Logging out clears any earlier session, so on a fresh screen the check in the button
        // handler finds no token and a tap starts a new login.
        LoginManager.getInstance().logOut()
        addComponent()
        // A newline is appended to the localised text. The spans below index into this string, so
        // they depend on the exact wording of accept_terms.
        var linkTxt = SpannableString(resources.getString(R.string.accept_terms) + "\n")
        var clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (currentLanguage.language == "en") {
                    startActivity(Intent(this@SignUpActivity, PrivacyActivity::class.java))
                } else {
                    startActivity(Intent(this@SignUpActivity, PrivacyActivity::class.java))
                }

            }
        }
        var clickable2 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (currentLanguage.language == "en") {
                    startActivity(Intent(this@SignUpActivity, TermsConditionsActivity::class.java))
                } else {
                    startActivity(Intent(this@SignUpActivity, TermsConditionsActivity::class.java))
                }
            }
        }
        // The offsets differ per language because each span must cover the two link phrases where
        // they sit in that translation. They must change together with the string resource, since
        // setSpan throws when a range runs past the text length.
        if (currentLanguage.language == "ar") {
            linkTxt.setSpan(clickableSpan1, 10, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            linkTxt.setSpan(clickable2, 27, 42, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        } else {
            linkTxt.setSpan(clickableSpan1, 13, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            linkTxt.setSpan(clickable2, 30, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView1.text = linkTxt
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick
        // handlers.
        textView1.movementMethod = LinkMovementMethod.getInstance()
        // When checkPermissionForCameraAndMicrophone reports true, the box is locked in the
        // checked state, so the permission check in validateField passes without prompting.
        if (checkPermissionForCameraAndMicrophone()) {
            notification_check.isChecked = true
            notification_check.isEnabled = false
            notification_check.isClickable = false
        }

        notification_check.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only checking the box asks for camera and microphone; unchecking does nothing.
                // The answer arrives in onRequestPermissionsResult.
                if (isChecked) {
                    ActivityCompat.requestPermissions(
                        this@SignUpActivity,
                        arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO
                        ),
                        CAMERA_MIC_PERMISSION_REQUEST_CODE
                    )
                }
            }
        })
        txtSurgery2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showAddNewMedicationDialog()
            }
        })
    }

    private fun showAddNewMedicationDialog() {
        // The current selection is saved first so the close icon can restore it. The selection is
        // then reset to the values held in mPref before any new pick is made.
        val previousSurgery = selectedSurgery
        val previousSurgeryID = selectedSurgeryID
        val previousSurgeryAddress = selectedSurgeryAddress
        selectedSurgery = mPref.gpSurgery
        selectedSurgeryID = mPref.surgeryId
        isSelectFromData = false
        selectedSurgeryAddress = mPref.gpSurgeryAddress
        val dialog = MaterialDialog(this).customView(R.layout.dialog_add_surgery, null, true)
        dialog.window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(
                this,
                android.R.color.transparent
            )
        )
        val view = dialog.getCustomView()
        val edtMedicationName: AppCompatEditText = view!!.findViewById(R.id.edtMedicationName)
        val txtUpdate: AppCompatButton = view.findViewById(R.id.txtUpdate)
        val imgRemoveListItem: AppCompatImageView = view.findViewById(R.id.img_remove_list_item)
        // Kept as a field so onSurgeryLoad can fill it when search results arrive. Results only
        // come after typing in this dialog, so the field is set by then.
        listView = view.findViewById(R.id.listView)
        listView.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {

                isSelectFromData = true
                // The first line of the row's text is used as the name, e.g. a row reading "Clinic
                // A" then "Street 1" gives "Clinic A". setText also fires the TextWatcher below,
                // which starts another search with that name.
                edtMedicationName.setText(
                    listView.adapter.getItem(position).toString().split("\n")[0]
                )
                selectedSurgery =
                    listView.adapter.getItem(position).toString().split("\n")[0]
                // Position indexes surgeryArrayList, the same list handed to the adapter in
                // onSurgeryLoad, so row and record match.
                selectedSurgeryID = surgeryArrayList.get(position).id
                selectedSurgeryAddress = surgeryArrayList.get(position).address

            }
        })

        // Closing through the icon undoes both the reset to mPref values and any pick made in this
        // dialog.
        imgRemoveListItem.setOnClickListener {
            CommonUtils.hideSoftKeyboard(this@SignUpActivity)
            selectedSurgery = previousSurgery
            selectedSurgeryID = previousSurgeryID
            selectedSurgeryAddress = previousSurgeryAddress
            dialog.dismiss()
        }
        edtMedicationName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change, including clearing the field to empty, starts a new surgery
                // search through the presenter.
                presenter.callSurgeryWS(s.toString())

            }

        })
        txtUpdate.setOnClickListener {
            CommonUtils.hideSoftKeyboard(this@SignUpActivity)
            val quantity = edtMedicationName.text.toString()
            // Blank input keeps the dialog open and moves focus back to the field.
            if (quantity.trim().isEmpty()) {
                showMessage(resources.getString(R.string.surgeryMessage))
                edtMedicationName.requestFocus()
            } else {
                dialog.dismiss()
                // Only a pick from the list is accepted. Typed text alone closes the dialog and
                // shows the same message, leaving txtSurgery2 unchanged. The address is written to
                // its view but the view stays hidden.
                if (isSelectFromData) {
                    txtSurgery2.setText(selectedSurgery)
                    txtSurgeryAddress2.visibility = View.GONE
                    txtSurgeryAddress2.text = selectedSurgeryAddress
                } else {
                    showMessage(resources.getString(R.string.surgeryMessage))
                }
            }
        }
        // Guards against calling show on a dialog that is already visible.
        if (!dialog.isShowing)
            dialog.show()
    }

    override fun onSurgeryLoad(surgeryData: ArrayList<SurgeryData>) {
        // Each result set replaces the list and builds a new adapter. Empty results hide the list,
        // but surgeryArrayList is still replaced by the empty list.
        surgeryArrayList = surgeryData
        if (!surgeryData.isEmpty()) {
            listView.visibility = View.VISIBLE
            adapter = ArrayAdapter(this, R.layout.row_item_surgery_search, R.id.product_name, surgeryData)
            listView.adapter = adapter
        } else {
            listView.visibility = View.GONE
        }
    }

    override fun onForgotPass(message: String?) {

    }

    /**
     * Checks stop at the first failure, which shows a message and usually moves focus. The
     * password is trimmed before validation and before the comparison, so surrounding spaces are
     * ignored and the trimmed value is what gets sent. After the text fields come the terms box,
     * the permission box, an age of at least 18 from finalDate, and a non-blank ID.
     */
    private fun validateField() {
        val firstName = edtFirstName.text.toString().trim()
        if (firstName.length == 0) {
            showMessage(resources.getString(R.string.firtNameMessage))
            edtFirstName.requestFocus()
        } else {
            val lastName = edtLastName.text.toString().trim()
            if (lastName.length == 0) {
                showMessage(resources.getString(R.string.lastNameMessage))
                edtLastName.requestFocus()
            } else {
                val email = edtEmail.text.toString().trim()
                if (email.length == 0) {
                    showMessage(resources.getString(R.string.emailMessage))
                    edtEmail.requestFocus()
                } else if (!gpHelper.isValidEmail(email)) {
                    showMessage(resources.getString(R.string.validEmaleMessage))
                    edtEmail.requestFocus()
                } else {
                    val password = edtPassword.text.toString().trim()
                    if (password.length == 0) {
                        showMessage(resources.getString(R.string.passwordMessage))
                        edtPassword.requestFocus()
                    } else if (!gpHelper.isValidPassword(password)) {
                        showMessage(resources.getString(R.string.passwordLimitMessage))
                        edtPassword.requestFocus()
                    } else {
                        val confirmPassword = edtConfirmPassword.text.toString().trim()
                        if (confirmPassword.length == 0) {
                            showMessage(resources.getString(R.string.confirmPasswordMessage))
                            edtConfirmPassword.requestFocus()
                        } else if (confirmPassword != password) {
                            showMessage(resources.getString(R.string.samePasswordMessage))
                            // A mismatch moves focus to the password field, not to the
                            // confirmation field.
                            edtPassword.requestFocus()
                        } else if (!textView.isChecked) {
                            showMessage(resources.getString(R.string.accept_terms))
                        } else if (!notification_check.isChecked) {
                            showMessage(resources.getString(R.string.enable_permissions))
                        } else {
                            // Calendar.MONTH is zero-based, so adding one gives the 1 to 12 month
                            // that getAge expects. Left at its default of today, the date gives an
                            // age of 0 and is rejected.
                            var age = getAge(finalDate.get(Calendar.YEAR),(finalDate.get(Calendar.MONTH)+1),finalDate.get(Calendar.DAY_OF_MONTH))
                            if(age < 18){
                                showMessage(resources.getString(R.string.eighteen_plus))
                            }else{
                                val emiratesId = emiratesId.text.toString()
                                if (emiratesId.trim().isEmpty()) {
                                    showMessage(resources.getString(R.string.emiratesIdMessage))
                                } else {
                                    // Values are saved before the request is sent. The password is
                                    // not saved; it goes straight to callRegistrationWS.
                                    mPref.setFirstName(firstName)
                                    mPref.setLastName(lastName)
                                    mPref.setEmail(email)
                                    mPref.setSurgeryId(selectedSurgeryID)
                                    mPref.setGpSurgery(selectedSurgery)
                                    mPref.setDob(dateValue)
                                    mPref.setEmiratesId(emiratesId)
                                    presenter.callRegistrationWS(password)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun addComponent() {
        // The default birth date is today, in both the display form and the stored form. It only
        // passes the age check once the user picks an earlier date.
        txtDOB.text = formater.format(Date())
        dateValue = formater1.format(Date())

        finalDate = Calendar.getInstance()
        txtDOB.setOnClickListener {
            showDateDialog()
        }
        txt_bottom_signin.setOnClickListener {
            // The activity finishes before the sign-in screen opens, so this screen is not left
            // underneath it.
            finish()
            screenManager.openSignInScreen(this@SignUpActivity, SignInActivity::class.java)
        }
        txtSignUp.setOnClickListener {
            validateField()
        }
    }

    private fun showDateDialog() {
        val calendar = Calendar.getInstance()
        // The picker opens on today, and setting today as the maximum blocks future dates.
        SpinnerDatePickerDialogBuilder()
            .context(this@SignUpActivity)
            .callback(this@SignUpActivity)
            .spinnerTheme(R.style.NumberPickerStyle)
            .showTitle(true)
            .showDaySpinner(true)
            .defaultDate(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )
            .maxDate(
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH]
            )
            .build()
            .show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear is zero-based, as Calendar expects, so dateValue adds one and nothing is
        // zero-padded. For example, monthOfYear 2 and day 5 give the parts "3" and "5".
        val calendar: Calendar = GregorianCalendar(year, monthOfYear, dayOfMonth)
        dateValue =
            calendar[Calendar.YEAR].toString() + "-" + (calendar[Calendar.MONTH] + 1).toString() + "-" + calendar[Calendar.DAY_OF_MONTH].toString()
        txtDOB.text = formater.format(calendar.time)
        finalDate = calendar
    }

    override fun openHomeScreen() {
        // Marks the user as the main user, then finishes this screen so that back does not return
        // here from the home screen.
        mPref.setIsMainUser(true)
        finish()
        screenManager.openHomeScreen(this, HomeActivity::class.java)
    }

    //Check Camera and Mic Permission
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>, grantResults: IntArray
    ) {
        // An empty result array, as when the request is interrupted, is skipped. Index 0 is the
        // camera and index 1 the microphone, matching the order of the request.
        if (requestCode == CAMERA_MIC_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty()) {
            Log.d("SignUpPermissions", "inside")
            val cameraPermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED
            if (!cameraPermissionGranted || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                // Unchecking after a denial does not ask again, because the listener only acts on
                // checked. When both are granted, the box is locked instead.
                notification_check.isChecked = false
            } else {
                notification_check.isEnabled = false
                notification_check.isClickable = false
            }
        }
    }

    //Facebook intigration
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarding the result lets the Facebook SDK deliver the login outcome to the registered
        // callback; without it onSuccess never runs.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    //Fetch profile details and email from the Graph API
    protected fun GraphLoginRequest(accessToken: AccessToken) {
        // The callback receives the parsed profile JSON. A null object logs out so that the next
        // tap can start a fresh login.
        val request = GraphRequest.newMeRequest(
            accessToken
        ) { `object`, response ->

            if (`object` == null) {
                LoginManager.getInstance().logOut()
                return@newMeRequest
            }
            try {
                // optString falls back to an empty string for missing keys. getJSONObject throws
                // when "picture" or "data" is absent, which the catch below handles.
                var firstName = `object`!!.optString("first_name", "")
                var lastName = `object`.optString("last_name", "")
                var email = `object`.optString("email", "")
                var fbId = `object`.optString("id", "")
                var photo =
                    `object`.getJSONObject("picture").getJSONObject("data").optString("url", "")
                mPref.setProfileUrl(
                    `object`.getJSONObject("picture").getJSONObject("data").optString("url", "")
                )

                Log.e("fb_id", `object`.toString())
                // With no email in the profile, a dialog asks for one. It is checked like the form
                // email, though not trimmed, and the presenter is called only once it passes. When
                // the profile has an email, the presenter is called at once.
                if (email.isNullOrEmpty()) {
                    materialDialog = MaterialDialog(this@SignUpActivity).customView(R.layout.dialog_email)
                    materialDialog.show()
                    val view = materialDialog.getCustomView()
                    val edtEmail: AppCompatEditText = view!!.findViewById(R.id.edt_email_fb)
                    view.findViewById<AppCompatTextView>(R.id.timer_done).setOnClickListener {
                        if (edtEmail.text.toString().length == 0) {
                            showMessage(resources.getString(R.string.emailMessage))
                        } else if (!gpHelper.isValidEmail(edtEmail.text.toString())) {
                            showMessage(resources.getString(R.string.validEmaleMessage))
                        } else {
                            materialDialog.dismiss()
                            email = edtEmail.text.toString()
                            presenter.callFBLoginWS(email, firstName, lastName, fbId, photo)
                        }
                    }

                } else {
                    presenter.callFBLoginWS(email, firstName, lastName, fbId, photo)
                }
            } catch (json: JSONException) {
                json.printStackTrace()
                // Only a JSONException with exactly this message shows a toast. Every
                // JSONException ends in a logout.
                if (json.message.equals("No value for location")) {
                    showToast(json.message)
                }
                LoginManager.getInstance().logOut()
            }
        }
        val parameters = Bundle()
        // The requested fields include picture, which the parsing above needs.
        parameters.putString(
            "fields",
            "id,name,email,last_name,first_name,locale,timezone,updated_time,verified,picture,location"
        )
        request.parameters = parameters
        request.executeAsync()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any progress indicator is hidden before the presenter is detached, so no callback is
        // left pointing at this screen.
        hideProgress()
        presenter.detachView()
    }

    /*
    * method to get the age based on year given
    * */
    fun getAge(year: Int, month: Int, day: Int): Int {
        // month is 1-based. The age starts as the difference in years and drops by one if the
        // birthday has not come yet this year. For example, on day 10 of month 6, a birth date of
        // month 6 day 11 or any day of month 7 counts one year less, while month 5 does not.
        var age: Int
        val dateOfBirth = Calendar.getInstance()
        val today = Calendar.getInstance()

        // Only the year of dateOfBirth is read back; the month and day comparison uses the
        // arguments directly.
        dateOfBirth.set(year, month - 1, day)

        age = today[Calendar.YEAR] - dateOfBirth[Calendar.YEAR]
        if (month == today[Calendar.MONTH] + 1) {
            if (day > today.get(Calendar.DAY_OF_MONTH)) {
                age--
            }
        } else if (month > today[Calendar.MONTH] + 1) {
            // Birthday month not reached yet this year
            age--
        }
        Log.d("age", age.toString())


        return age
    }

    //Show the dialog to select language
    fun selectLanguageDialog() {
        // The dialog cannot be cancelled, so a language must be chosen. Each button sets the
        // language, finishes this activity and starts it again so the screen is rebuilt in the new
        // language. Anything already typed into the form is lost.
        val dialog = MaterialDialog(this@SignUpActivity)
            .customView(R.layout.dialog_select_language, null, true)
        dialog.window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(
                this@SignUpActivity,
                android.R.color.transparent
            )
        )
        dialog.setCancelable(false)
        val view = dialog.getCustomView()
        val englishLanguage = view!!.findViewById<Button>(R.id.button2)
        val arabicLanguage = view!!.findViewById<Button>(R.id.button3)
        englishLanguage.setOnClickListener {
            setLanguage("en")
            dialog.dismiss()
            finish()
            val intent = Intent(this, SignUpActivity::class.java)
            // An extra with key "lang_selected" and value 1 is added to the restart intent.
            intent.putExtra("lang_selected", 1)
            startActivity(intent)
        }
        arabicLanguage.setOnClickListener {
            setLanguage("ar")
            dialog.dismiss()
            finish()
            val intent = Intent(this, SignUpActivity::class.java)
            intent.putExtra("lang_selected", 1)
            startActivity(intent)
        }
        if (!dialog.isShowing) dialog.show()
    }


}
