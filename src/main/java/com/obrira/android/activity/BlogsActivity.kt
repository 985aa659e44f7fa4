/*
 * Shows blog entries in a horizontally scrolling list. injectView creates the home presenter and
 * attaches this screen to it. addComponent sets the toolbar and asks the presenter for blogs,
 * which it returns through setAdapter. Only the first group's entries are displayed, and the
 * empty-view and specific-adapter callbacks do nothing here.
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
import com.obrira.android.adapter.BlogMainAdapter
import com.obrira.android.adapter.CorporateMembershipAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.HomeContract
import com.obrira.android.model.BlogMainData
import com.obrira.android.presenter.HomePresenter

import java.util.ArrayList

class BlogsActivity : BaseActivity(), HomeContract.MembershipView {
    override fun showEmptyView(msg: String) {

    }

    override fun setSpecificAdapter(arrayList: ArrayList<BlogMainData>) {

    }

    /**
     * Expects a non-empty list, because arrayList[0] throws IndexOutOfBoundsException when it is
     * empty. Only the entries of the first element are shown, and each call builds a fresh adapter
     * and horizontal layout manager.
     */
    override fun setAdapter(arrayList: ArrayList<BlogMainData>) {

        val adapter = BlogMainAdapter(this, arrayList[0].list)
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        adapter.notifyDataSetChanged()
    }

    private var adapter: CorporateMembershipAdapter? = null
    /**
     * This is nullable and set only in injectView. addComponent dereferences it with !!, so it
     * throws NullPointerException if injectView has not run first.
     */
    var presenter: HomePresenter? = null
    override fun injectView() {
        presenter = HomePresenter(this, mPref, gpHelper)
        presenter?.attachView(this)
    }

    override fun addComponent() {
        setUpToolbar()
        presenter!!.callGetBlog()
    }

    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = getString(R.string.ADD_MEMBER)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blogs)
        addComponent()
    }

    override fun onResume() {
        super.onResume()
        // The screen name is logged on every resume, including each return to this screen from
        // another one.
        setScreenAnalytics("BlogsScreen")
    }
}
