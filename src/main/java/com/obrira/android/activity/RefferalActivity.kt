/*
 * Collects a referral target and a referral type from two spinners and opens AddMedicalReport with
 * their ids. The two lists load one after the other: addComponent asks the presenter for the
 * targets, and onReferralToGet fills the first spinner and only then requests the types.
 * onReferralTypeGet then fills the second spinner. The submit button does nothing until both lists
 * have arrived.
 */
package com.obrira.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.ReferralContract
import com.obrira.android.model.ReferralToModel
import com.obrira.android.model.RefferalTypeModel
import com.obrira.android.presenter.ReferralPresenter

import java.util.ArrayList

class RefferalActivity : BaseActivity(), ReferralContract.ChangePassView {

    private lateinit var presenter: ReferralPresenter
    /**
     * Set by onReferralToGet; because it is lateinit, reading it before the first callback throws,
     * which is why the submit check tests isInitialized.
     */
    lateinit var referral_to_data : ArrayList<ReferralToModel>
    lateinit var referral_type_data : ArrayList<RefferalTypeModel>

    override fun addComponent() {
        setUpToolbar()
        // Starts the load chain, so presenter must already have been set by injectView.
        presenter.callGetReferralTo()
        findViewById<AppCompatButton>(R.id.submit).setOnClickListener{
            // selectedItemPosition is -1 (INVALID_POSITION) when a spinner's adapter is empty.
            if (!::referral_to_data.isInitialized || !::referral_type_data.isInitialized
                || findViewById<Spinner>(R.id.refferal_to).selectedItemPosition < 0
                || findViewById<Spinner>(R.id.refferal_type).selectedItemPosition < 0) return@setOnClickListener
            // Sends the constant 1 under IsRefferal, plus the ids of the two selected entries
            // under ReferralTo and ReferralType.
            var intent = Intent(this, AddMedicalReport::class.java)
                intent.putExtra("IsRefferal", 1)
                // Spinner positions index straight into the lists, since each adapter is built
                // from the same list. The check above ignores the tap until both lists are
                // loaded and non-empty.
                intent.putExtra("ReferralTo", referral_to_data[findViewById<Spinner>(R.id.refferal_to).selectedItemPosition].id)
                intent.putExtra("ReferralType", referral_type_data[findViewById<Spinner>(R.id.refferal_type).selectedItemPosition].id)

            startActivity(intent)
        }

    }

    private fun setUpToolbar(){
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = resources.getString(R.string.forgot_password)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }

    override fun injectView() {
        presenter = ReferralPresenter(this, mPref!!, gpHelper)
        presenter.attachView(this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refferal)

        addComponent()
    }


    override fun onDestroy() {
        super.onDestroy()

        hideProgress()
        presenter.detachView()
    }

    override fun onReferralToGet(data: ArrayList<ReferralToModel>) {

        referral_to_data = data

        // ArrayAdapter labels each row with the item's toString(), so the model's toString decides
        // what the spinner shows.
        val aa = ArrayAdapter(this, android.R.layout.simple_spinner_item, referral_to_data)
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        findViewById<Spinner>(R.id.refferal_to).adapter = aa

        // Requested here rather than in addComponent so that the types load only after the
        // targets; every targets response triggers a new types request.
        presenter.callGetReferralType()
    }

    override fun onReferralTypeGet(data: ArrayList<RefferalTypeModel>) {
        referral_type_data = data

        val aa = ArrayAdapter(this, android.R.layout.simple_spinner_item, referral_type_data)
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        // Setting a new adapter resets the spinner's selection to its first entry, so a repeated
        // response drops any earlier choice.
        findViewById<Spinner>(R.id.refferal_type).adapter = aa
    }

}
