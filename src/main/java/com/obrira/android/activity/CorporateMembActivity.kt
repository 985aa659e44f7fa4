/*
 * Lists corporate memberships in a RecyclerView. onCreate inflates the layout, wires the add
 * button to open AddCorporateMembershipActivity, then runs addComponent to set up the toolbar, ask
 * the presenter for memberships and attach a linear layout manager. The fetched list comes back
 * through setAdapter, which builds the adapter and shows the list. The other contract callbacks
 * have empty bodies here.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.obrira.android.R
import com.obrira.android.adapter.CorporateMembershipAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.CorporateMembershipContract
import com.obrira.android.model.CorporateMembershipsModel
import com.obrira.android.model.CorporatesModel
import com.obrira.android.presenter.CorporateMembershipPresenter
import kotlinx.android.synthetic.main.fragment_corporate_memb.*

class CorporateMembActivity : BaseActivity(), CorporateMembershipContract.MembershipView {

    private lateinit var adapter: CorporateMembershipAdapter
    lateinit var presenter: CorporateMembershipPresenter

    override fun injectView() {
        // Built in injectView; addComponent reads this lateinit property, so injectView must have
        // run first or the read throws UninitializedPropertyAccessException.
        presenter = CorporateMembershipPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    public override fun addComponent() {
        setUpToolbar()
        presenter.callGetMemberships()
        corporate_rv.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(this)
        corporate_rv.layoutManager = layoutManager
    }

    private fun setUpToolbar() {
        toolbarTitle.text = this.getString(R.string.ADD_MEMBER)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        activity_main_redtv.visibility = View.GONE
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the synthetic view properties below, such as
        // btn_add_corporate_memb, are read.
        setContentView(R.layout.fragment_corporate_memb)

        btn_add_corporate_memb.setOnClickListener {
            screenManager.openAddCorporateMembershipActivity(this, AddCorporateMembershipActivity::class.java)
        }

        addComponent()
    }

    override fun setAdapter(arrayList: ArrayList<CorporateMembershipsModel>) {
        // A new adapter is built on every call, so a second result replaces the shown list instead
        // of merging into it.
        adapter = CorporateMembershipAdapter(this, arrayList)
        corporate_rv.adapter = adapter
        corporate_rv.visibility = View.VISIBLE
    }

    override fun onAdded(message: String) {

    }

    override fun showEmptyView(msg: String) {

    }

    override fun setCorporates(arrayList: ArrayList<CorporatesModel>) {

    }
}
