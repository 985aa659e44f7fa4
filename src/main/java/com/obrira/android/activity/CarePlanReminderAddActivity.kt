/*
 * Shows the add-reminder screen of a care plan using the reminders-details layout, with the
 * toolbar titled from R.string.reminder. onCreate sets the layout and then builds the toolbar, and
 * injectView attaches this activity to a new ChangePassPresenter. The onPassChanged callback shows
 * a message when one is given and then finishes the activity. onDestroy hides any progress and
 * detaches the presenter.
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
import com.obrira.android.model.VitalSampleModel
import com.obrira.android.presenter.ChangePassPresenter

import java.util.ArrayList

class CarePlanReminderAddActivity : BaseActivity(), ChangePasswordContract.ChangePassView {
    private lateinit var presenter: ChangePassPresenter
    var added_array = ArrayList<String>()
    var yet_array  = ArrayList<VitalSampleModel>()
    override fun addComponent() {
        setUpToolbar()
    }

    /**
     * Each lookup searches the layout set in onCreate, so this must run after setContentView.
     * Tapping the back arrow calls onBackPressed, and the red image view is set to GONE.
     */
    private fun setUpToolbar() {
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbarTitle)
        toolbarTitle.text = resources.getString(R.string.reminder)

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
        setContentView(R.layout.activity_care_plan_reminders_details)
        (addComponent())
    }

    override fun onPassChanged(message: String?) {
        message?.let { showMessage(it) }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        hideProgress()
        // The presenter is lateinit, so this relies on injectView having run; reading it unset
        // throws.
        presenter.detachView()
    }
}
