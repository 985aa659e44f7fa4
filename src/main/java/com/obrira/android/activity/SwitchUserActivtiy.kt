/*
 * Lists the accounts the user can switch to and toggles between the main account and a member
 * account. onResume chooses where the list comes from. For the main user it uses the patient list
 * cached in preferences, or fetches it through the presenter when none is cached. For a member it
 * shows only the main account, built from stored fields. A fetched list arrives in
 * setPatientAdapter, where it is cached and displayed.
 */
package com.obrira.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.adapter.PatientListAdapter
import com.obrira.android.adapter.SwitchAccountAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.PatientListContract
import com.obrira.android.home.HomeActivity
import com.obrira.android.model.AppointmentModel
import com.obrira.android.model.PatientModel
import com.obrira.android.model.UserModel
import com.obrira.android.presenter.PatientListPresenter

class SwitchUserActivtiy : BaseActivity(), PatientListContract.MemberView {
    override fun onProfileGet(userModel: UserModel?, message: String?) {

    }

    override fun setFutureAdapter(arrayList: ArrayList<AppointmentModel>) {
    }

    /**
     * Builds a fresh adapter and layout manager on every call. The adapter receives the presenter,
     * so injectView must have run first.
     */
    private fun setMemberList(listMember: ArrayList<PatientModel>) {
        patientArray = listMember
        val context: Context = this
        val switchAccountAdapter = SwitchAccountAdapter(context, patientArray, presenter!!)
        val recyclerView = findViewById<RecyclerView>(R.id.list_view)
        val layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = switchAccountAdapter
    }

    override fun onSwitchUser() {
        // Flips the main-user flag before HomeActivity starts, so the next onResume here takes the
        // other branch.
        mPref.setIsMainUser(!mPref.getIsMainUser())
        startActivity(Intent(this, HomeActivity::class.java))
    }

    override fun injectView() {
        presenter = PatientListPresenter(this, mPref, gpHelper)
        presenter!!.attachView(this)
    }

    private lateinit var patientArray: ArrayList<PatientModel>
    var presenter: PatientListPresenter? = null
    private var adapter: PatientListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_switch)
        setUpToolbar()
    }

    private fun setUpToolbar() {
        (findViewById<Toolbar>(R.id.toolbar)).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }

    /**
     * An empty result only shows a message and caches nothing, so the next onResume fetches again.
     * A non-empty list is cached, and later visits skip the network call.
     */
    override fun setPatientAdapter(arrayList: java.util.ArrayList<PatientModel>) {
        if (arrayList.isEmpty()) {
            showMessage("No member found")
        } else {
            mPref.setPatientList(arrayList)
            setMemberList(arrayList)
        }


    }

    override fun onDeletePatient(position: Int, message: String?) {
        message?.let { showMessage(it) }

    }

    override fun addComponent() {

    }

    override fun onResume() {
        super.onResume()
        setScreenAnalytics("SwitchUserScreen")
        // Example: a main user with no cached list triggers the fetch. Once three members come
        // back and are cached, the next visit shows those three straight from preferences.
        if (mPref.getIsMainUser() && (mPref.getPatientList() == null || mPref.getPatientList()
                .isEmpty())
        ) {
            presenter!!.callGetPatientListWS()
        } else {
            if (mPref.getIsMainUser()) {
                val patientModalArrayList = mPref.getPatientList() as ArrayList<PatientModel>
                setMemberList(patientModalArrayList)
            } else {
                // A member account sees one entry, the main account, made from the stored main id
                // and names, with zeros, an empty string and false for the other fields.
                val patientModels = ArrayList<PatientModel>()
                val patientModal = PatientModel(
                    mPref.getMainId(),
                    0,
                    0,
                    mPref.getMainFirstName(),
                    mPref.getMainLastName(),
                    "",
                    false
                )
                patientModels.add(patientModal)
                setMemberList(patientModels)
            }
        }
    }
}
