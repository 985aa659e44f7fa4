/*
 * Shows the user's billing history as a vertical list. injectView creates the presenter and
 * attaches this screen as its view. addComponent sets up the toolbar and list, then asks the
 * presenter to load the history, which comes back through setAdapter and is bound to the
 * RecyclerView. injectView has to run before addComponent, because the presenter is only assigned
 * there.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.adapter.BillingHistoryAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.BillingHistoryContract
import com.obrira.android.model.SubscriptionModel
import com.obrira.android.presenter.BillingHistoryPresenter

import java.util.ArrayList

class BillingHistory : BaseActivity(), BillingHistoryContract.MembershipView {
    private lateinit var adapter: BillingHistoryAdapter
    /**
     * Declared lateinit, so reading it before injectView assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: BillingHistoryPresenter

    /**
     * Each call builds a new adapter that replaces the earlier one, so repeated loads show only
     * the latest list.
     */
    override fun setAdapter(arrayList: ArrayList<SubscriptionModel>) {
        adapter = BillingHistoryAdapter(this, arrayList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun injectView() {
        presenter = BillingHistoryPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun addComponent() {
        setUpToolbar()
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The load is requested last, so the list already has its layout manager before setAdapter
        // attaches data.
        presenter.callGetBillingHistory()
    }

    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = getString(R.string.history)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_billing_history)
        addComponent()
    }
}
