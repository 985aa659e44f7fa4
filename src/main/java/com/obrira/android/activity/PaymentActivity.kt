/*
 * Payment screen that sets up a toolbar and a pay button and shows subscription results from
 * AddSubscriptionPresenter as a message. onCreate inflates the layout and calls addComponent,
 * which configures the toolbar and the button's click listener. The presenter is created in
 * injectView.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.AddSubscriptionContract
import com.obrira.android.presenter.AddSubscriptionPresenter
import com.stripe.android.Stripe
import kotlinx.android.synthetic.main.activity_payment.*
import java.lang.ref.WeakReference

class PaymentActivity : BaseActivity(), AddSubscriptionContract.AddMemberView {

    private var stripe: Stripe? = null

    override fun onAddedSubscription(message: String?) {
        // The !! throws if the presenter passes a null message.
        showMessage(message!!)
    }

    override fun injectView() {
        // The presenter gets this activity plus the shared preferences and gpHelper, and
        // attachView makes this activity its view.
        presenter = AddSubscriptionPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun addComponent() {
        setUpToolbar()
        val reference = WeakReference(this)
        payButton.setOnClickListener {

        }

    }

    private lateinit var presenter: AddSubscriptionPresenter


    private fun setUpToolbar() {
        toolbarTitle.text = getString(R.string.ADD_MEMBER)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })
        activity_main_redtv.visibility = View.GONE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        addComponent()

    }



}
