/*
 * Shows the heart-rate step of a care plan as a static screen. onCreate sets the layout and then
 * builds the toolbar, while injectView creates a ChangePassPresenter and attaches this activity as
 * its view. When the presenter calls back through onPassChanged, any message is shown and the
 * screen closes. onDestroy hides progress and detaches the presenter.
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

class CarePlanHeartRateMeasurmentActivity : BaseActivity(), ChangePasswordContract.ChangePassView {
    private lateinit var presenter: ChangePassPresenter
    override fun addComponent() {
        setUpToolbar()
    }

    /**
     * Must run after setContentView, because each findViewById here searches the content view. The
     * back arrow calls onBackPressed, so it acts like the system back button.
     */
    private fun setUpToolbar() {
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbarTitle)
        toolbarTitle.text = resources.getString(R.string.heart_rate)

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
        setContentView(R.layout.activity_care_plan_heart_rate_measurment)
        (addComponent())
    }

    override fun onPassChanged(message: String?) {
        message?.let { showMessage(it) }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The presenter is lateinit, so detaching needs injectView to have run first; reading it
        // unset throws.
        hideProgress()
        presenter.detachView()
    }
}
