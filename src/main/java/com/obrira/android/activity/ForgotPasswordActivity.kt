/*
 * Collects an email address and passes it to the presenter's callForgotPassword. onCreate inflates
 * the layout and runs addComponent, which sets up the toolbar and checks the field on each button
 * tap; only a non-blank, valid address reaches the presenter. The result returns through
 * onForgotPass, which shows any message and closes the screen. The other SignUpView callbacks have
 * empty bodies here.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.SignUpContract
import com.obrira.android.model.SurgeryData
import com.obrira.android.presenter.SignUpPresenter
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : BaseActivity(), SignUpContract.SignUpView {

    private lateinit var presenter: SignUpPresenter

    override fun injectView() {
        presenter = SignUpPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun openHomeScreen() {

    }

    override fun onSurgeryLoad(surgeryData: ArrayList<SurgeryData>) {

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)
        addComponent()
    }

    public override fun addComponent() {
        setUpToolbar()
        btn_sign_up.setOnClickListener {

            if (edtEmail.text.toString().trim().isEmpty()) {

                showMessage(resources.getString(R.string.emailMessage))
                edtEmail.requestFocus()


            } else if (!gpHelper.isValidEmail(edtEmail.text.toString().trim())) {
                showMessage(resources.getString(R.string.validEmaleMessage))
                edtEmail.requestFocus()

            } else {
                presenter.callForgotPassword(edtEmail.text.toString().trim())
            }

        }

    }

    private fun setUpToolbar() {
        toolbarTitle.text = resources.getString(R.string.forgot_password)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        activity_main_redtv.visibility = View.GONE
    }


    override fun onForgotPass(message: String?) {

        if (message != null) {
            showToast(message)
        }
        // The screen closes even when message is null; then no toast is shown, but the user still
        // leaves.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        // Detaches the presenter from this view once the activity is destroyed.
        presenter.detachView()
    }

    public override fun onResume() {
        super.onResume()
        setScreenAnalytics("ForgotPasswordScreen")
    }

}
