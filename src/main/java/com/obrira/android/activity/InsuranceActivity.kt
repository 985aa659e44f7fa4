/*
 * Lists the user's insurance entries and opens the add screen from a button. injectView creates
 * the presenter and attaches this view, onResume asks it to fetch the list, and the presenter
 * answers through setAdapter.
 */
package com.obrira.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.obrira.android.R
import com.obrira.android.adapter.InsuranceAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.InsuranceContract
import com.obrira.android.model.InsuranceModel
import com.obrira.android.presenter.InsurancePresenter

import kotlinx.android.synthetic.main.fragment_insurance.*

import java.util.ArrayList

class InsuranceActivity : BaseActivity(), InsuranceContract.MembershipView {
    private var rootView: View? = null
    /**
     * lateinit: onResume and setAdapter throw if injectView has not run before them.
     */
    lateinit var presenter: InsurancePresenter
    private var adapter: InsuranceAdapter? = null


    /**
     * Builds a fresh adapter on every load and swaps it in for the old one, handing it the
     * preferences and the presenter along with the entries.
     */
    override fun setAdapter(arrayList: ArrayList<InsuranceModel>) {
        adapter = InsuranceAdapter(this, arrayList, mPref, presenter)
        recyclerView.adapter = adapter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_insurance)
        addComponent()
        // Tells the list that its own size does not depend on the adapter contents, so item
        // changes do not force the list itself to be measured again.
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        add_insurance.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The list is fetched in onResume, so returning from this screen reloads it.
                startActivity(Intent(this@InsuranceActivity, AddInsuranceActivity::class.java))
            }
        })
    }

    override fun onResume() {
        super.onResume()
        presenter.callGetInsurance()
    }

    override fun injectView() {
        presenter = InsurancePresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun addComponent() {
        setUpToolbar()
    }

    private fun setUpToolbar() {
        /**Setting toolbar*/
        toolbarTitle.text = getString(R.string.insurance)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@InsuranceActivity.onBackPressed()
            }
        })
        activity_main_redtv.visibility = View.GONE
    }
}
