/*
 * Shows the questions step of a care plan as a static screen. onCreate sets its layout and then
 * builds the toolbar, and injectView attaches this activity to a new ChangePassPresenter. A
 * presenter callback to onPassChanged shows any message and closes the screen, and onDestroy hides
 * progress and detaches the presenter.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.ChangePasswordContract
import com.obrira.android.presenter.ChangePassPresenter

class CarePlanQuestionsActivity : BaseActivity(), ChangePasswordContract.ChangePassView {
    private lateinit var presenter: ChangePassPresenter
    override fun addComponent() {
        setUpToolbar()
    }

    /**
     * Depends on setContentView having run, since every lookup searches the inflated layout. The
     * toolbar's back arrow goes through onBackPressed, and the red image view in the toolbar is
     * hidden.
     */
    private fun setUpToolbar() {
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbarTitle)
        toolbarTitle.text = resources.getString(R.string.questions)

        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE

    }


    override fun injectView() {
        presenter = ChangePassPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_plan_questions)
        (addComponent())
    }

    override fun onPassChanged(message: String?) {
        message?.let { showMessage(it) }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        hideProgress()
        // Needs injectView to have set the lateinit presenter; reading it unset throws.
        presenter.detachView()
    }
}
