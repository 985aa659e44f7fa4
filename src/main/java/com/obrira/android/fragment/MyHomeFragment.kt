/*
 * Shows the signed-in user's name, email, optional phone number and photo, all read from mPref,
 * and makes each profile row open its own screen. The logout row first asks for confirmation. A
 * yes calls LogoutPresenter.callLogout, and the result comes back through onLogout. onLogout
 * resets the stored preferences, keeping the sign-in fields, and restarts the app at the sign-in
 * screen. injectView must create and attach logout_presenter before anyone can tap yes in the
 * logout dialog.
 */
package com.obrira.android.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obrira.android.R
import com.obrira.android.activity.FamilyActivity
import com.obrira.android.activity.HelpActivity
import com.obrira.android.activity.PrivacyActivity
import com.obrira.android.activity.ProfileActivity
import com.obrira.android.activity.ProfileDocActivity
import com.obrira.android.activity.SettingsActivity
import com.obrira.android.activity.SignInActivity
import com.obrira.android.activity.TermsConditionsActivity
import com.obrira.android.base.BaseFragment
import com.obrira.android.base.GlideApp
import com.obrira.android.contract.LogoutContract
import com.obrira.android.presenter.LogoutPresenter

class MyHomeFragment : BaseFragment(), LogoutContract.logoutView {
    /**
     * Assigned only in injectView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var logout_presenter: LogoutPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the screen name is reported each time the user comes back to
        // this tab, not just on first creation.
        setScreenAnalytics("MyProfileScreen")
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // this.view here is the view returned by onCreateView, the same object as the view
        // parameter.
        var txt_usrName1 = this.view!!.findViewById<TextView>(R.id.txt_usrName1)
        // The two parts are joined with one space, so an empty last name leaves a trailing space
        // and an empty first name a leading one.
        txt_usrName1.text = mPref.firstName + " " + mPref.lastName

        var textView48 = this.view!!.findViewById<TextView>(R.id.textView48)
        textView48.text = mPref.email
        // When the stored number is empty the phone TextView keeps whatever text the layout gives
        // it. Otherwise the code and number are joined with no separator, e.g. "+1" and "5550100"
        // become "+15550100".
        if (mPref.mobileNumber != "") {
            var textView19 = this.view!!.findViewById<TextView>(R.id.textView19)
            textView19.text = mPref.countryCode + mPref.mobileNumber
        }

        // default_profile is shown while the photo loads and stays if the load fails.
        GlideApp.with(this)
            .load(mPref.profileUrl)
            .error(R.drawable.default_profile)
            .placeholder(R.drawable.default_profile)
            .into(this.view!!.findViewById<ImageView>(R.id.img_profie1))

        this.view!!.findViewById<LinearLayout>(R.id.family_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, FamilyActivity::class.java))
            }
        })

        this.view!!.findViewById<LinearLayout>(R.id.settings_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, SettingsActivity::class.java))
            }
        })
        this.view!!.findViewById<LinearLayout>(R.id.basic_info_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, ProfileActivity::class.java))
            }
        })
        this.view!!.findViewById<LinearLayout>(R.id.verify_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike the other rows, this one opens its screen through
                // screenManager.openProDocScreen rather than a direct startActivity.
                screenManager.openProDocScreen(activity, ProfileDocActivity::class.java)
            }
        })
        this.view!!.findViewById<LinearLayout>(R.id.about_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, HelpActivity::class.java))

            }
        })
        this.view!!.findViewById<LinearLayout>(R.id.privacy_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, PrivacyActivity::class.java))

            }
        })

        this.view!!.findViewById<LinearLayout>(R.id.terms_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(activity, TermsConditionsActivity::class.java))

            }
        })


        this.view!!.findViewById<LinearLayout>(R.id.logout_btn).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // setCancelable(false) means back or an outside tap does not dismiss the dialog,
                // so the user must choose yes or no.
                val builder = AlertDialog.Builder(activity)
                builder
                    .setMessage(resources.getString(R.string.areYouSureToLogout))
                    .setCancelable(false)
                    .setPositiveButton(
                        resources.getString(R.string.yes),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, id: Int) {
                                // Only the positive answer starts the logout request; the fragment
                                // reacts later in onLogout when the presenter reports back.
                                logout_presenter.callLogout()
                            }
                        })
                    .setNegativeButton(
                        resources.getString(R.string.no),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, id: Int) {
                                dialog.cancel()
                            }
                        })
                val alert = builder.create()
                alert.show()
            }
        })
    }


    override fun injectView() {
        logout_presenter = LogoutPresenter(activity, mPref, gpHelper)
        logout_presenter.attachView(this)
    }

    override fun onLogout(message: String?) {
        // The three saved values must be read before clearPreference and written back after it,
        // otherwise the reset would erase them.
        mPref.isLogin = false
        // Keep the sign-in credentials and touch id setting across the preference reset
        var password = mPref.password
        var touchId = mPref.touchId
        var email = mPref.email
        mPref.clearPreference()
        mPref.password=password
        mPref.email=email
        mPref.touchId=touchId
        val intent = Intent(this@MyHomeFragment.activity, SignInActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so back
        // from sign-in cannot return to this profile screen.
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TASK
                or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * Left empty; this view has no empty state to show.
     */
    override fun showEmptyView(msg: String) {
    }
}
