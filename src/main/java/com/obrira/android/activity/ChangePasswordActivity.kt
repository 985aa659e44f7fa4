/*
 * Lets the user change their password. Three text fields are filtered as the user types. Tapping
 * submit checks them in a fixed order, and only when every check passes are the trimmed values
 * handed to ChangePassPresenter. The presenter answers through onPassChanged, which shows any
 * message and closes the screen, and it is detached in onDestroy.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.ChangePasswordContract
import com.obrira.android.presenter.ChangePassPresenter
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity(),ChangePasswordContract.ChangePassView {

    // Created and attached to this view in injectView. It must be assigned before submit can
    // succeed and before onDestroy runs, since both use it.
    private lateinit var presenter: ChangePassPresenter


    override fun addComponent() {
        setUpToolbar()

        // The same gpHelper filter goes on all three fields, so each field limits what can be
        // typed in the same way.
        cur_pass.filters = arrayOf(gpHelper.filter)
        new_pass.filters = arrayOf(gpHelper.filter)
        cnf_pass.filters = arrayOf(gpHelper.filter)

        submit.setOnClickListener {
            validateField()
        }
    }


    private fun setUpToolbar(){
        toolbarTitle.text= resources.getString(R.string.forgot_password)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        activity_main_redtv.visibility = View.GONE
    }

    override fun injectView() {
        presenter = ChangePassPresenter(this,mPref,gpHelper)
        presenter.attachView(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        addComponent()
    }

    override fun onPassChanged(message: String?) {
        if (message != null) {
            showMessage(message)
        }
        // The screen closes whether or not a message came back.
        finish()
    }


    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        presenter.detachView()
    }

    // Stops at the first failing check, shows its message and focuses the field to correct. A
    // mismatch between the new and confirm fields focuses the new field. Every check uses trimmed
    // text, so " abc " and "abc" count as the same password.
    private fun validateField()
    {
        if(cur_pass.text.toString().trim().isEmpty())
        {
            showMessage(resources.getString(R.string.currentPasswordMessage))
            cur_pass.requestFocus()
        }
        else if(new_pass.text.toString().trim().isEmpty())
        {
            showMessage(resources.getString(R.string.newPasswordMessage))
            new_pass.requestFocus()
        }
        else if (!gpHelper.isValidPassword(new_pass.text.toString().trim()))
        {
            showMessage(resources.getString(R.string.passwordLimitMessage))
            new_pass.requestFocus()
        }
        else if(cnf_pass.text.toString().trim().isEmpty())
        {
            showMessage(resources.getString(R.string.confirmPasswordMessage))
            cnf_pass.requestFocus()
        }
        else if(cnf_pass.text.toString().trim() != new_pass.text.toString().trim())
        {
            showMessage(resources.getString(R.string.samePasswordMessage))
            new_pass.requestFocus()
        }
        else
        {
            presenter.callChangePass(cur_pass.text.toString().trim(),
                    new_pass.text.toString().trim(),
                    cnf_pass.text.toString().trim())
        }
    }
}
