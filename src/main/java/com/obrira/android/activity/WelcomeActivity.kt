/*
 * Runs the welcome screen: an intro image slider, sign-up and sign-in buttons, and a Facebook
 * login that ends in a presenter web-service call. On a first launch without the "lang_selected"
 * extra, a language dialog that cannot be dismissed restarts this activity with the extra set. A
 * Facebook login result comes back through onActivityResult into callbackManager, which fires the
 * registered callback. That callback calls GraphLoginRequest, which reads the profile and passes
 * the email, names and id to presenter.callFBLoginWS, asking the user for an email if Facebook
 * gave none. The presenter is attached in injectView and detached in onDestroy, and reports back
 * through the SignInView methods such as openHomeScreen.
 */
package com.obrira.android.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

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
import com.glide.slider.library.SliderLayout
import com.glide.slider.library.slidertypes.BaseSliderView
import com.glide.slider.library.slidertypes.TextSliderView
import com.glide.slider.library.tricks.ViewPagerEx
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.SignInContract
import com.obrira.android.fragment.IntroScreenFragment
import com.obrira.android.home.HomeActivity
import com.obrira.android.model.MedicalHistoryModel
import com.obrira.android.presenter.SignInPresenter

import org.json.JSONException

import java.util.Arrays

class WelcomeActivity : BaseActivity(), SignInContract.SignInView, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

    var adapterViewPager: FragmentPagerAdapter? = null
    /**
     * Created in onCreate and used with !! in onActivityResult, so any result arriving before
     * onCreate would throw.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * Set only in injectView; onDestroy calls detachView on it, so injectView must have run by
     * then or the lateinit access throws.
     */
    lateinit var presenter: SignInPresenter
    /**
     * The email prompt, assigned only when the Graph response has no email; selectLanguageDialog
     * uses its own local dialog instead.
     */
    lateinit var materialDialog: MaterialDialog

    override fun injectView() {
        presenter = SignInPresenter(this, mPref!!, gpHelper!!)
        presenter.attachView(this)
    }

    override fun onResume() {
        super.onResume()
        setScreenAnalytics("WelcomeScreen")
    }

    override fun onSliderClick(slider: BaseSliderView) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen flag is set before setContentView so the layout is inflated without a
        // status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_welcome)

        try {
            // getIntExtra returns the default 0 when the extra is absent, so a fresh launch shows
            // the dialog, while the restart from the dialog passes 1 and skips it.
            if (intent.getIntExtra("lang_selected", 0) == 0) {
                selectLanguageDialog()
            }
        } catch (e: Exception) {
            selectLanguageDialog()
        }

        callbackManager = CallbackManager.Factory.create()

        findViewById<LinearLayout>(R.id.ll_btn_fb_login).setOnClickListener {
            // Login starts only when no token is cached; the logOut call at the end of setup
            // normally clears it, so a click usually starts a new login.
            if (AccessToken.getCurrentAccessToken() == null) {
                val permissions = Arrays.asList("public_profile", "email","user_location")
                LoginManager.getInstance().logInWithReadPermissions(this, permissions)
            }
        }

        // Forces the login to run in a web view rather than the installed Facebook app.
        LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_VIEW_ONLY

        LoginManager.getInstance().registerCallback(callbackManager,
                object : FacebookCallback<LoginResult> {
                    override fun onSuccess(oAuthResponse: LoginResult) {
                        GraphLoginRequest(oAuthResponse!!.accessToken)
                    }

                    // A cancelled login is only logged; the user stays on this screen.
                    override fun onCancel() {
                        Log.v("onError", "onError")
                    }

                    override fun onError(exception: FacebookException) {
                        Log.v("onError", exception?.message)
                    }
                })
        // Clears any earlier Facebook session each time the screen is created.
        LoginManager.getInstance().logOut()

        addComponent()
        findViewById<AppCompatTextView>(R.id.btn_sign_up).setOnClickListener {
            // finish runs before the next screen opens, so the welcome screen is not left in the
            // back stack.
            finish()
            screenManager!!.openSignUpScreen(this, SignUpActivity::class.java)
        }

        findViewById<AppCompatTextView>(R.id.btn_sign_in).setOnClickListener {
            finish()
            screenManager!!.openSignInScreen(this, SignInActivity::class.java)
        }

    }

    override fun addComponent() {
        // HashMap does not define iteration order, so the slides follow the map's key order, not
        // the order the keys were put in.
        val file_maps = HashMap<String, Int>()
        file_maps["1"] = R.drawable.signin_1
        file_maps["2"] = R.drawable.signin_2
        file_maps["3"] = R.drawable.signin_3
        file_maps["4"] = R.drawable.signin_4

        for (name in file_maps.keys) {
            val textSliderView = TextSliderView(this)
            textSliderView
                    .description(name)
                    .image(file_maps[name]!!)
            textSliderView.bundle(Bundle())
            textSliderView.bundle.putString("extra", name)
            findViewById<SliderLayout>(R.id.slider).addSlider(textSliderView)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passes the result to the Facebook SDK first; without this the login callback never
        // fires.
        callbackManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }


    protected fun GraphLoginRequest(accessToken: AccessToken) {
        // The callback runs later, when the Graph response arrives; a null object means no
        // profile, so the session is dropped and nothing else happens.
        val request = GraphRequest.newMeRequest(accessToken) { `object`, response ->
            if (`object` == null) {
                LoginManager.getInstance().logOut()
                return@newMeRequest
            }
            try {
                val firstName = `object`!!.optString("first_name", "")
                val lastName = `object`.optString("last_name", "")
                var emailID = `object`.optString("email", "")
                val fbId = `object`.optString("id", "")

                // getJSONObject throws if "picture" or its "data" is missing, which jumps to the
                // catch block, logs out and skips the login call.
                mPref!!.setProfileUrl(`object`.getJSONObject("picture").getJSONObject("data").optString("url", ""))

                Log.e("fb_id", `object`.toString())
                // Facebook gave no email, so ask the user for one
                if (emailID.isNullOrEmpty()) {
                    materialDialog = MaterialDialog(this).customView(R.layout.dialog_email, null, false)
                    materialDialog.show()
                    val customView = materialDialog.getCustomView()
                    val edt_email_fb = customView?.findViewById<View>(R.id.edt_email_fb) as AppCompatEditText

                    (customView!!.findViewById<View>(R.id.timer_done) as AppCompatTextView).setOnClickListener {
                        // Checks run in order: an empty field shows one message, then an address
                        // that gpHelper rejects shows another, and only a valid one closes the
                        // dialog and logs in with it.
                        if (edt_email_fb.text.toString().length == 0) {
                            showMessage("Please enter email")
                        } else if (!gpHelper!!.isValidEmail(edt_email_fb.text.toString())) {
                            showMessage("Please enter valid email")
                        } else {
                            materialDialog.dismiss()
                            emailID = edt_email_fb.text.toString()
                            presenter.callFBLoginWS(emailID, firstName, lastName, fbId)
                        }
                    }


                } else {
                    presenter.callFBLoginWS(emailID, firstName, lastName, fbId)
                }

            } catch (e: JSONException) {
                e.printStackTrace()

                // A toast is shown only when the message is exactly "No value for location"; any
                // other JSON error just logs out without a message.
                if (e.message.equals("No value for location")) {
                    showToast(e.message)
                }

                LoginManager.getInstance().logOut()

            }

        }
        val parameters = Bundle()
        // "picture" must be in this list for the profile URL read above to succeed.
        parameters.putString("fields", "id,name,email,last_name,first_name,locale,timezone,updated_time,verified,picture,location")
        request.parameters = parameters
        // Runs off the calling thread; control returns right away and the result arrives in the
        // lambda above.
        request.executeAsync()
    }

    override fun onLoadHistory(data: java.util.ArrayList<MedicalHistoryModel>) {
    }

    override fun onSaveHistory(message: String) {
    }

    override fun openHomeScreen() {
        // The main-user flag is stored before this screen finishes and home opens.
        mPref!!.setIsMainUser(true)
        finish()
        screenManager!!.openHomeScreen(this, HomeActivity::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    fun selectLanguageDialog() {
        // This local dialog hides the materialDialog field, so the email prompt and this dialog
        // never share a reference.
        val materialDialog = MaterialDialog(this).customView(R.layout.dialog_select_language, null, true)
        materialDialog.window!!.setBackgroundDrawable(ContextCompat.getDrawable(
                this,
                android.R.color.transparent
        ))
        // Not cancelable, so the user must pick a language before using the screen.
        materialDialog.setCancelable(false)
        val customView = materialDialog.getCustomView()
        val btn_english = customView?.findViewById<View>(R.id.button2) as Button
        val btn_arabic = customView?.findViewById<View>(R.id.button3) as Button

        // Each button saves the language, then restarts this activity with lang_selected set to 1
        // so onCreate does not show the dialog again.
        btn_english.setOnClickListener {
            setLanguage("en")
            materialDialog.dismiss()
            finish()
            val intent = Intent(this, WelcomeActivity::class.java)
            intent.putExtra("lang_selected", 1)
            startActivity(intent)
        }

        btn_arabic.setOnClickListener {
            setLanguage("ar")
            materialDialog.dismiss()
            finish()
            val intent = Intent(this, WelcomeActivity::class.java)
            intent.putExtra("lang_selected", 1)
            startActivity(intent)
        }

        // Shows the dialog only if it is not already visible.
        if (!materialDialog.isShowing) {
            materialDialog.show()
        }
    }

    /**
     * Returns four IntroScreenFragment pages named "0" to "3"; any position from 3 upward falls to
     * the else branch and gets page "3".
     */
    inner class ViewPagerAdapter(fragmentManager: FragmentManager) : FragmentPagerAdapter(fragmentManager) {
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> IntroScreenFragment().createFor(0.toString())
                1 -> IntroScreenFragment().createFor(1.toString())
                2 -> IntroScreenFragment().createFor(2.toString())
                else -> IntroScreenFragment().createFor(3.toString())
            }
        }

        override fun getCount(): Int {
            return 4
        }
    }
}
