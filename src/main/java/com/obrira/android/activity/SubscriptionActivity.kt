/*
 * Shows the user's subscriptions in a vertical list and opens billing history from a header row.
 * The presenter is created and attached in injectView. onCreate asks it for the subscriptions near
 * the end of setup, and the results come back through setAdapter. onCreate therefore relies on
 * injectView having run before it reaches the presenter call.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.adapter.SubscriptionAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.SubscriptionContract
import com.obrira.android.model.SubscriptionModel
import com.obrira.android.presenter.SubscriptionPresenter

class SubscriptionActivity : BaseActivity(), SubscriptionContract.MembershipView {
    private var rootView: View? = null
    lateinit var presenter: SubscriptionPresenter
    private lateinit var adapter: SubscriptionAdapter

    /**
     * Each call builds a new adapter for the given list and replaces the one on the recycler view.
     */
    override fun setAdapter(arrayList: ArrayList<SubscriptionModel>) {
        adapter = SubscriptionAdapter(this, arrayList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_subscription)


        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        findViewById<RelativeLayout>(R.id.txtSubscriptionHistory).setOnClickListener {
            screenManager.openBillingHistory(this, BillingHistory::class.java)
        }
        // presenter is lateinit, so reading it here throws unless injectView has already assigned
        // it.
        presenter.callGetSubscription()
        addComponent()
    }

    /**
     * Needs the content view to be set first, because every view here is looked up by id. It also
     * hides the activity_main_redtv image on this screen.
     */
    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = getString(R.string.ADD_MEMBER)
        (findViewById<Toolbar>(R.id.toolbar)).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }

    override fun injectView() {
        presenter = SubscriptionPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun addComponent() {
        setUpToolbar()
    }

}
