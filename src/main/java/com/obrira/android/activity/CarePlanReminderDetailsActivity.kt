/*
 * Shows the reminders for one care plan in two lists: vitals whose reminder is already stored and
 * vitals still without one. onCreate sets the layout, builds the toolbar and reads the
 * CarePlanModel from the launching Intent. onResume then rebuilds both lists from that plan and
 * the reminders held in mPref, and binds each list to its own RecyclerView. Presenter wiring,
 * onPassChanged and onDestroy work as on the other care-plan screens.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.adapter.CarePlanReminderAddedAdapter
import com.obrira.android.adapter.CarePlanReminderYetAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.ChangePasswordContract
import com.obrira.android.model.CarePlanModel
import com.obrira.android.model.VitalSampleModel
import com.obrira.android.presenter.ChangePassPresenter

import java.util.ArrayList

class CarePlanReminderDetailsActivity : BaseActivity(), ChangePasswordContract.ChangePassView {
    private lateinit var presenter: ChangePassPresenter
    /**
     * Holds the names of vitals that already have a stored reminder; cleared and refilled on every
     * onResume.
     */
    var added_array = ArrayList<String>()
    /**
     * Holds the plan's samples that still have no stored reminder; also cleared and refilled on
     * every onResume.
     */
    var yet_array = ArrayList<VitalSampleModel>()
    lateinit var data:CarePlanModel

    override fun addComponent() {
        setUpToolbar()
    }

    private fun setUpToolbar() {
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbarTitle)
        toolbarTitle.text = resources.getString(R.string.reminders)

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
        // The launching Intent must carry a CarePlanModel under "data". onResume reads this field,
        // and onCreate always runs before the first onResume, so it is set by then.
        data = intent.getSerializableExtra("data") as CarePlanModel
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen comes back, so a reminder stored elsewhere moves its vital
        // from the remaining list to the added list. Clearing first keeps rows from being listed
        // twice.
        added_array.clear()
        yet_array.clear()
        // Only four sample names are matched, and a sample with any other name goes into neither
        // list. For example, samples Heart Rate and Weight with only a heart-rate reminder stored
        // give added [Heart Rate] and an empty remaining list.
        for (row in data.vitalSamples) {
            if (row.name == "Heart Rate") {
                if (mPref.getHeartRateReminder() != "") {
                    added_array.add("Heart Rate")
                } else {
                    yet_array.add(row)

                }
            } else if (row.name == "Blood Pressure") {
                if (mPref.getBloodPressureReminder() != "") {
                    added_array.add("Blood Pressure")
                } else {
                    yet_array.add(row)

                }
            } else if (row.name == "Blood Glucose") {
                if (mPref.getGlucoseReminder() != "") {
                    added_array.add("Blood Glucose")
                } else {
                    yet_array.add(row)

                }
            } else if (row.name == "Body Temperature") {
                if (mPref.getTempReminder() != "") {
                    added_array.add("Body Temperature")
                } else {
                    yet_array.add(row)

                }
            }
        }


        // The no-data label looks only at the added list, so it stays visible while remaining rows
        // are shown.
        if (added_array.size > 0) {
            findViewById<TextView>(R.id.no_data).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.no_data).visibility = View.VISIBLE
        }
        // A new adapter is built on every resume over the refilled lists.
        val recyclerAdapter = this?.let { CarePlanReminderAddedAdapter(it, added_array) }
        findViewById<RecyclerView>(R.id.rv_added).layoutManager = LinearLayoutManager(this@CarePlanReminderDetailsActivity, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_added).adapter = recyclerAdapter
        recyclerAdapter?.notifyDataSetChanged()
        val recyclerAdapter1 = this?.let { CarePlanReminderYetAdapter(it, yet_array) }
        findViewById<RecyclerView>(R.id.rv_remaining).layoutManager = LinearLayoutManager(this@CarePlanReminderDetailsActivity, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_remaining).adapter = recyclerAdapter1
        recyclerAdapter1?.notifyDataSetChanged()
    }

    override fun onPassChanged(message: String?) {
        message?.let { showMessage(it) }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        hideProgress()
        presenter.detachView()
    }
}
