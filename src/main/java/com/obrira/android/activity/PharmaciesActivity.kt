/*
 * Shows a list of pharmacies that PharmacyPresenter fetches each time the screen resumes and hands
 * back through onLoadPharmacies. The presenter is built and attached in injectView and detached in
 * onDestroy. Both onResume and onDeletePharmacy call presenter.callPharmaciesWS, so a delete is
 * followed by a full reload rather than a local row removal. Two find-pharmacy texts open
 * PharmaciesMapActivity, and a help button in the toolbar toggles a tooltip whose reference is
 * kept in toolTipV.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager

import com.obrira.android.R
import com.obrira.android.adapter.PharmaciesAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.PharmaciesContract
import com.obrira.android.model.PharmacyData
import com.obrira.android.model.PharmacyPin
import com.obrira.android.presenter.PharmacyPresenter
import com.nhaarman.supertooltips.ToolTip
import com.nhaarman.supertooltips.ToolTipView

import kotlinx.android.synthetic.main.activity_pharmacies.*

class PharmaciesActivity : BaseActivity(), PharmaciesContract.PharmacyView,
        ToolTipView.OnToolTipViewClickedListener {

    /**
     * This is the main implementation part in which we are performing the logic for the load the data and its MVP architecture.
     */

    lateinit var presenter: PharmacyPresenter
    // Rebuilt on every non-empty load rather than notified of changes.
    private lateinit var adapter: PharmaciesAdapter
    // Non-null only while a tooltip is on screen. The help button uses it to decide between adding
    // and removing one, and onToolTipViewClicked clears it.
    private var toolTipV: ToolTipView? = null

    // Backing list for the adapter. It is cleared and refilled on each load, so it only ever holds
    // the latest result.
    private val pharmaciesArray = ArrayList<PharmacyData>()

    private lateinit var helpIcon: AppCompatImageView


    // presenter is lateinit, so onResume and onDeletePharmacy throw if this has not run before
    // them.
    override fun injectView() {
        presenter = PharmacyPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun addComponent() {
        setUpToolbar()

        // Tells the RecyclerView that content changes do not alter its own size, so it can skip a
        // full relayout on updates.
        recyclerView.setHasFixedSize(true)

        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = linearLayoutManager

        txtFindPharmacies.setOnClickListener {

            // Opens the map screen with three empty string arguments; the second find text below
            // does exactly the same.
            screenManager.openMapScreen(this, PharmaciesMapActivity::class.java,
                    "", "", "")

        }

        txtFindPharmacies2.setOnClickListener {

            screenManager.openMapScreen(this, PharmaciesMapActivity::class.java,
                    "", "", "")

        }

        if (recyclerView.isNestedScrollingEnabled) { }
        else{ }

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The layout must be set before addComponent, because the synthetic view references used
        // there (recyclerView, toolbar, the find texts) resolve against it.
        setContentView(R.layout.activity_pharmacies)
        addComponent()

        // Any exception from logging is swallowed so it cannot stop the screen from being created.
        try {
            callLog("IN","PharmaciesView")
        } catch (e: Exception) {
        }
    }

    override fun onLoadPharmacies(pharmaciesData: ArrayList<PharmacyData>?) {

        // With data, the list is copied, shown with a new adapter and vw_1 is made visible; with
        // an empty result, the list and vw_1 are hidden and vw_2 is shown instead.
        if (!pharmaciesData?.isEmpty()!!) {
            pharmaciesArray.clear()
            pharmaciesArray.addAll(pharmaciesData)

            // A fresh adapter is created over pharmaciesArray on each load.
            adapter = PharmaciesAdapter(this, pharmaciesArray)
            recyclerView.adapter = adapter
            recyclerView.visibility = View.VISIBLE
            hideEmptyView()

            vw_1.visibility = View.VISIBLE
            vw_2.visibility = View.GONE




        } else {
            vw_1.visibility = View.GONE
            vw_2.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }


    }

    override fun setPinOnMap(pharmacyPin: PharmacyPin, search: Int) {
    }

    override fun onAddPharmacy() {
    }

    override fun onDeletePharmacy(position: Int, message: String?) {
        // Shows the presenter's message if there is one, then fetches the whole list again, which
        // ends back in onLoadPharmacies.
        if (message != null) showMessage(message)
        presenter.callPharmaciesWS()
    }

    private fun setUpToolbar() {
        toolbarTitle .text = getString(R.string.pharmacies)
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Kept as the anchor view the tooltip points at in addToolTipView.
        helpIcon = toolbar.findViewById<View>(R.id.help_icon) as AppCompatImageView
        (toolbar.findViewById<View>(R.id.lin_help) as LinearLayout).setOnClickListener {
            // Each tap on the help area toggles: it shows a tooltip when none is tracked,
            // otherwise removes the tracked one and forgets it.
            if (toolTipV == null) {
                addToolTipView()
            } else {
                toolTipV?.remove()
                toolTipV = null
            }
        }

    }

    private fun addToolTipView() {
        // Builds the tooltip from an inflated text layout, sets its text, shows it inside
        // activity_main_tooltipRelativeLayout anchored to helpIcon, and registers this activity
        // for its click callback.
        val myToolTip = ToolTip()
                .withContentView(LayoutInflater.from(this).inflate(R.layout.tooltip_textview, null))
                .withColor(-0x1000000)
                .withShadow()

        // Set the tool tip text
        val textView = myToolTip.contentView.findViewById<View>(R.id.tooltip_text) as AppCompatTextView
        textView.text = getString(R.string.find_pharmacy_from_google)

        toolTipV = activity_main_tooltipRelativeLayout
                .showToolTipForView(myToolTip, helpIcon)

        // Registering here makes a click on the tooltip reach onToolTipViewClicked, which keeps
        // toolTipV in step with what is shown.
        toolTipV?.setOnToolTipViewClickedListener(this)
    }

    /**
     * Drops the reference to the tool tip once it has been clicked away.
     */

    override fun onToolTipViewClicked(toolTipView: ToolTipView?) {
        // Without this reset, the next help tap would take the remove branch for a tooltip that is
        // already gone instead of showing a new one.
        toolTipV = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one after onCreate, so the list is refreshed
        // whenever the user comes back to this screen.
        presenter.callPharmaciesWS()


    }

    override fun onDestroy() {
        super.onDestroy()
        // The progress indicator is hidden and the presenter detached, so no callbacks reach the
        // view after it is destroyed.
        hideProgress()
        presenter.detachView()
        try {
            callLog("OUT","PharmaciesView")
        } catch (e: Exception) {
        }
    }

}
