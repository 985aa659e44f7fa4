/*
 * Runs the sign-in screen, which offers email and password sign-in, Facebook login and an optional
 * fingerprint prompt, and sends each set of credentials to SignInPresenter, which calls
 * openHomeScreen back. onCreate creates the callbackManager, registers the Facebook callback,
 * clears any earlier session and then lets addComponent wire the remaining buttons. The Facebook
 * result comes back through onActivityResult to callbackManager, then to GraphLoginRequest and
 * then to the presenter. The fingerprint path runs only when mPref.touchId is set: generateKey
 * must run before generateCipher, because it sets the keyStore field that generateCipher reads.
 * Picking a language restarts this activity.
 */
package com.obrira.android.activity

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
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
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.SignInContract
import com.obrira.android.home.HomeActivity
import com.obrira.android.model.MedicalHistoryModel
import com.obrira.android.presenter.SignInPresenter
import com.obrira.android.utils.FingerprintHandlerLogin
import com.obrira.android.utils.PreferenceHelper

import java.security.KeyStore
import java.util.ArrayList

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

import org.json.JSONException


class SignInActivity : BaseActivity(), SignInContract.SignInView {

    private val TAG = "FigurePrintAuth"

    /**
     * Holds the email dialog opened by GraphLoginRequest, so the dialog's OK handler can dismiss
     * it.
     */
    var materialDialog: MaterialDialog? = null
    /**
     * Created in onCreate before registerCallback; onActivityResult passes every result to it so
     * the Facebook SDK can deliver the login outcome.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Set by generateKey and read by generateCipher, so the cipher lookup depends on generateKey
     * having loaded the keystore first.
     */
    private var keyStore: KeyStore? = null
    private val KEY_NAME = "mykey"
    private var keyGenerator: KeyGenerator? = null
    private var fingerprintManager: FingerprintManager? = null
    private var cryptoObject: FingerprintManager.CryptoObject? = null

    /**
     * lateinit, so any use before injectView has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: SignInPresenter
    /**
     * Builds the presenter with the shared preferences and gpHelper and attaches this activity as
     * its view.
     */
    override fun injectView() {
        presenter = SignInPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }


    override fun onResume() {
        super.onResume()
        setScreenAnalytics("SignInScreen")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        callbackManager = CallbackManager.Factory.create()
        getFCMToken()

        findViewById<TextView>(R.id.language).text = getCurrentLanguage().displayName
        findViewById<TextView>(R.id.language).setOnClickListener {
            selectLanguageDialog()
        }
        // Assigning a new array replaces any filters declared in the layout, so gpHelper.filter is
        // the only input filter on both fields.
        findViewById<AppCompatEditText>(R.id.edtEmail).filters = arrayOf(gpHelper.filter)
        findViewById<AppCompatEditText>(R.id.edtPassword).filters = arrayOf(gpHelper.filter)
        findViewById<LinearLayout>(R.id.ll_sign_in_fb).setOnClickListener {
            // Login starts only when no token is cached; the logOut call at the end of onCreate
            // clears the token, so the first tap normally proceeds.
            if (AccessToken.getCurrentAccessToken() == null) {
                LoginManager.getInstance().logInWithReadPermissions(
                    this,
                    listOf("public_profile", "email", "user_location")
                )
            }
        }

        // Forces the login to run in a web view instead of handing off to an installed Facebook
        // app.
        LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_VIEW_ONLY
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    // Passes the granted token on to fetch the user's profile, which in turn
                    // triggers the backend login.
                    GraphLoginRequest(loginResult!!.accessToken)
                }

                override fun onCancel() {
                    Log.v("onError", "onError")
                }

                override fun onError(exception: FacebookException) {
                    Log.v("onError", exception?.message)
                }
            })
        // Ends any earlier Facebook session so each visit to this screen starts a new login.
        LoginManager.getInstance().logOut()
        addComponent()
    }

    override fun addComponent() {
        findViewById<AppCompatTextView>(R.id.txt_bottom_signup).setOnClickListener {
            finish()
            screenManager.openSignUpScreen(this@SignInActivity, SignUpActivity::class.java)
        }
        findViewById<AppCompatTextView>(R.id.txt_sign_in).setOnClickListener {
            validateField()
        }
        findViewById<AppCompatTextView>(R.id.txtForgotPassword).setOnClickListener {
            screenManager.openForgotPassScreen(this@SignInActivity, ForgotPasswordActivity::class.java)

        }
        // The fingerprint scanner is shown and started only when the user has enabled it in
        // preferences.
        if(mPref.touchId){
            showFingerPrint()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Must run for every result; otherwise the registered FacebookCallback never fires.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Requests the user's own profile asynchronously. A null profile, or a JSONException while
     * reading it, ends the Facebook session so the button can start again. On success it stores
     * the picture URL and calls callFBLoginWS, first asking for an email if the profile has none.
     */
    protected fun GraphLoginRequest(accessToken: AccessToken) {
        val request = GraphRequest.newMeRequest(
            accessToken
        ) { `object`, response ->
            if (`object` == null) {
                LoginManager.getInstance().logOut()
                return@newMeRequest
            }
            try {


                val f_name: String
                val l_name: String
                var email: String
                val id: String
                // optString with a default means missing name, email or id fields fall back
                // instead of throwing.
                f_name = `object`!!.optString("first_name", "")
                l_name = `object`.optString("last_name", "")
                email = `object`.optString("email", "")
                id = `object`.optString("id", "")

                // Unlike the fields above, getJSONObject throws when picture or data is absent,
                // which jumps to the catch block and logs out.
                val picture_url = `object`.getJSONObject("picture").getJSONObject("data").optString("url", "")

                mPref.profileUrl = picture_url

                Log.e("fb_id", `object`.toString())

                // With no email, the backend call is delayed until the user types a valid one into
                // the dialog.
                if (email == null || email.isEmpty()) {
                    // No e-mail from Facebook: ask the user for one
                    materialDialog = MaterialDialog(this@SignInActivity).customView(
                        R.layout.dialog_email
                    )
                    materialDialog?.show()
                    val customView=materialDialog?.getCustomView()
                    val et_email=customView!!.findViewById(R.id.edt_email_fb) as AppCompatEditText
                    val ok_dialog = customView.findViewById(R.id.timer_done) as AppCompatTextView
                    // Checks run in order: an empty field shows emailMessage and an invalid
                    // address shows validEmaleMessage. Only an address that passes both closes the
                    // dialog and calls the presenter with the typed email.
                    ok_dialog.setOnClickListener {
                        if (et_email!!.getText().toString().length==0) {
                            val validEmailmessage = resources.getString(R.string.emailMessage)
                            showMessage(validEmailmessage)
                        } else if (!gpHelper.isValidEmail(et_email!!.getText().toString()))  run {
                            val validEmailmessage = resources.getString(R.string.validEmaleMessage)
                            showMessage(validEmailmessage)
                        } else{
                        if (materialDialog != null) {
                            materialDialog?.dismiss()
                        }
                        email = et_email.getText().toString()
                        presenter.callFBLoginWS(email,f_name,l_name,id)
                        }
                    }
                } else {
                    presenter.callFBLoginWS(email,f_name,l_name,id)
                }
            } catch (ex: JSONException) {
                ex.printStackTrace()
                // Only this exact message is shown to the user; every JSON error still logs out
                // below.
                if (ex.message == "No value for location"){
                    showToast(ex.message)
                }
                LoginManager.getInstance().logOut()
            }
        }
        val bundle = Bundle()
        // Names the profile fields the request asks for; the callback reads only the names, email,
        // id and picture.
        bundle.putString(
            "fields",
            "id,name,email,last_name,first_name,locale,timezone,updated_time,verified,picture,location"
        )
        request.parameters = bundle
        request.executeAsync()
    }

    /**
     * Checks the fields in order and stops at the first failure, showing its message and focusing
     * that field. For example, an empty email never reaches the password check. The values are
     * trimmed before validation and before they go to the presenter.
     */
    private fun validateField() {
        if (findViewById<AppCompatEditText>(R.id.edtEmail).text.toString().trim().isEmpty()) {
            var validEmailmessage = resources.getString(R.string.emailMessage)
            showMessage(validEmailmessage)
            findViewById<AppCompatEditText>(R.id.edtEmail).requestFocus()
        } else if (!gpHelper.isValidEmail(
                findViewById<AppCompatEditText>(R.id.edtEmail).text.toString().trim()
            )
        ) {
            var validEmailmessage = resources.getString(R.string.validEmaleMessage)

            showMessage(validEmailmessage)
            findViewById<AppCompatEditText>(R.id.edtEmail).requestFocus()

        } else if (findViewById<AppCompatEditText>(R.id.edtPassword).text.toString().trim()
                .isEmpty()
        ) {
            var validEmailmessage = resources.getString(R.string.passwordMessage)

            showMessage(validEmailmessage)
            findViewById<AppCompatEditText>(R.id.edtPassword).requestFocus()
        } else {
            presenter.callLoginWS(findViewById<AppCompatEditText>(R.id.edtEmail).text.toString().trim(),findViewById<AppCompatEditText>(R.id.edtPassword).text.toString().trim())
        }

    }

    override fun onLoadHistory(data: ArrayList<MedicalHistoryModel>) {
    }

    override fun onSaveHistory(message: String) {
    }

    /**
     * Marks the account as the main user and finishes this screen before opening Home, so Back
     * does not return to sign-in.
     */
    override fun openHomeScreen() {
        mPref.setIsMainUser(true)
        finish()
        screenManager.openHomeScreen(this@SignInActivity, HomeActivity::class.java)
    }

    /**
     * Hides any open progress indicator and detaches this view from the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        presenter.detachView()

    }

    /**
     * Initializes Firebase and asks for the instance ID. The listener is bound to this activity,
     * so it is not called after the activity stops. The token it receives is saved through a new
     * PreferenceHelper.
     */
    fun getFCMToken() {
        FirebaseApp.initializeApp(this)
        val instanceId: FirebaseInstanceId? = FirebaseInstanceId.getInstance()
        instanceId!!.instanceId
            .addOnSuccessListener(
                this,
                OnSuccessListener { instanceIdResult: InstanceIdResult ->
                    val newToken: String = instanceIdResult.token
                    PreferenceHelper(this).setFCMToken(newToken)
                })
    }

    /**
     * Shows the scanner area and builds the login handler. It then creates a new keystore key and
     * a cipher, and only after both succeed does it start authentication. If key or cipher setup
     * throws, the error is logged and the method returns without calling doAuth.
     */
    private fun showFingerPrint() {
        findViewById<LinearLayout>(R.id.scanner_layout).visibility=View.VISIBLE
        val textView = findViewById<TextView>(R.id.textz)
        fingerprintManager = getSystemService(FINGERPRINT_SERVICE) as FingerprintManager
        val helper = FingerprintHandlerLogin(textView,this,presenter, mPref)
        Log.d(TAG, "checkFinger return else")
        try {
            generateKey()
            val cipher = generateCipher()
            cryptoObject = FingerprintManager.CryptoObject(cipher)
        } catch (e: Exception) {
            Log.e(TAG, "Fingerprint key unavailable", e)
            return
        }
        helper.doAuth(fingerprintManager!!, cryptoObject!!)

    }


    /**
     * Generates an AES key under KEY_NAME in the Android keystore. Because
     * setUserAuthenticationRequired is true, the key can only be used after the user
     * authenticates. Its CBC block mode and PKCS7 padding must match the transformation in
     * generateCipher, or cipher.init fails.
     */
    private fun generateKey() {
        // Obtain a reference to the Keystore using the standard Android keystore container identifier (“AndroidKeystore”)
        keyStore = KeyStore.getInstance("AndroidKeyStore")
        // Get an AES key generator backed by the Android keystore
        keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore"
        )
        // Load the keystore
        keyStore?.load(null)
        // Initialize the KeyGenerator
        keyGenerator?.init(
            KeyGenParameterSpec.Builder(
                KEY_NAME,  // Require that the user authenticate with a fingerprint to authorize every use of the key
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build()
        )
        // Generate the key
        keyGenerator?.generateKey()
    }

    /**
     * Builds the transformation string AES/CBC/PKCS7Padding from the same constants used for the
     * key, then initializes the cipher for encryption with the stored key. The cast fails if no
     * key exists under KEY_NAME.
     */
    private fun generateCipher(): Cipher {
        val cipher: Cipher
        cipher = Cipher.getInstance(
            KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7
        )
        val key = keyStore?.getKey(KEY_NAME, null) as SecretKey
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher
    }


    /**
     * Opens a dialog that cannot be cancelled and has a transparent background. Each button sets
     * the language, closes this screen and starts a new SignInActivity with the lang_selected
     * extra, so the screen is rebuilt after the language change.
     */
    fun selectLanguageDialog() {
        val dialog = MaterialDialog(this).customView(
            R.layout.dialog_select_language,
            null,
            true
        )
        dialog.window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(
                this,
                android.R.color.transparent
            )
        )
        dialog.setCancelable(false)

        val view = dialog.getCustomView()
        val rb_en = view?.findViewById(R.id.button2) as Button
        val rb_ar = view?.findViewById(R.id.button3) as Button
        rb_en.setOnClickListener {
            setLanguage("en")
            dialog.dismiss()
            finish()
            var intent = Intent(this, SignInActivity::class.java)
            intent.putExtra("lang_selected", 1)
            startActivity(intent)

        }
        rb_ar.setOnClickListener {
            setLanguage("ar")
            dialog.dismiss()
            finish()
            var intent = Intent(this, SignInActivity::class.java)
            intent.putExtra("lang_selected", 1)
            startActivity(intent)

        }

        // Shows the dialog only if it is not already showing.
        if (!dialog.isShowing)
            dialog.show()

    }
}
