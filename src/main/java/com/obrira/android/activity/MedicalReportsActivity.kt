/*
 * Shows the user's medical reports in a list and links to the screen for adding one. Setup runs in
 * order: injectView creates the presenter, onCreate sets the layout, and addComponent wires the
 * toolbar and add button, then asks the presenter for lab reports. The presenter answers through
 * onLabReportsGet, which binds the list to the RecyclerView.
 */
package com.obrira.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.adapter.MedicalReportsAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.MedicalReportsContract
import com.obrira.android.model.MedicalReportsImageModel
import com.obrira.android.model.MedicalReportsModel
import com.obrira.android.presenter.MedicalReportsPresenter

import java.util.ArrayList

class MedicalReportsActivity : BaseActivity(), MedicalReportsContract.AddMemberView {
    /**
     * Set only in injectView; any use before then throws UninitializedPropertyAccessException, so
     * addComponent relies on injectView having run first.
     */
    private lateinit var presenter: MedicalReportsPresenter
    override fun injectView() {
        presenter = MedicalReportsPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this screen is reported again.
        setScreenAnalytics("MedicalReportsScreen")
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medical_reports)
        // Must follow setContentView, because addComponent looks up views by id.
        addComponent()
    }

    override fun addComponent() {
        setUpToolbar()
        findViewById<RelativeLayout>(R.id.add).setOnClickListener {
            startActivity(Intent(this, AddMedicalReport::class.java))
        }
        // The fetch runs only here, not in onResume, so returning from AddMedicalReport does not
        // reload the list.
        presenter.callGetLabReports()
    }

    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text =
            resources.getString(R.string.forgot_password)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE

    }

    override fun onLabReportsGet(list: ArrayList<MedicalReportsModel>) {
        val values = MedicalReportsAdapter(this, list)
        // A new adapter and layout manager are set on each callback, so a repeated fetch replaces
        // the whole list.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = values
    }

    override fun onLabReportGetById(data: ArrayList<MedicalReportsImageModel>) {

    }


}
