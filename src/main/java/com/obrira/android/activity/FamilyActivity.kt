/*
 * Shows a list of patients and lets a main user open the add-member screen. On each onResume the
 * presenter is asked for the patient list only when mPref marks the user as main; other users see
 * the as_a_child message and no fetch is made. The list returns through setPatientAdapter, which
 * stores it in mPref and switches between the list and an empty state. A deletion shows its
 * message and fetches the list again, and onDestroy hides progress and detaches the presenter.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.obrira.android.R
import com.obrira.android.adapter.PatientListAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.PatientListContract
import com.obrira.android.model.AppointmentModel
import com.obrira.android.model.PatientModel
import com.obrira.android.model.UserModel
import com.obrira.android.presenter.PatientListPresenter
import kotlinx.android.synthetic.main.fragment_member_list.*

class FamilyActivity : BaseActivity(), PatientListContract.MemberView {

    private lateinit var patientArray: ArrayList<PatientModel>
    private lateinit var adapter: PatientListAdapter
    // Nullable, so every use goes through a safe call and is skipped if injectView has not set it.
    var presenter: PatientListPresenter? = null

    override fun injectView() {
        presenter = PatientListPresenter(this, mPref, gpHelper)
        presenter?.attachView(this)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_member_list)
        recyclerVieww.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(this)
        recyclerVieww.layoutManager = layoutManager
        setUpToolbar()
        txtAddFamilyMember.setOnClickListener {
            screenManager.openAddMembersScreen(this, AddMemberActivity::class.java)
        }
        nestedScroll.isNestedScrollingEnabled = false

    }

    public override fun addComponent() {

    }

    private fun setUpToolbar() {
        (toolbar as Toolbar).setNavigationIcon(R.drawable.back)
        (toolbar as Toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        activity_main_redtv.visibility = View.GONE
    }

    // For example, three patients give a visible list with vw_1 shown and vw_2 hidden, while an
    // empty list hides the list, shows vw_2 and the no-result message.
    override fun setPatientAdapter(arrayList: ArrayList<PatientModel>) {

        if (arrayList.isNotEmpty()) {
            // patientArray is only assigned here, so it stays uninitialized if every result so far
            // was empty.
            patientArray = arrayList
            adapter = PatientListAdapter(this, patientArray, this)
            recyclerVieww.adapter = adapter
            recyclerVieww.visibility = View.VISIBLE
            mPref.setPatientList(arrayList)
            hideEmptyView()
            vw_1.visibility = View.VISIBLE
            vw_2.visibility = View.GONE

        } else {
            // The empty list is stored too, so mPref does not keep an older, non-empty patient
            // list.
            mPref.setPatientList(arrayList)
            vw_1.visibility = View.GONE
            vw_2.visibility = View.VISIBLE
            recyclerVieww.visibility = View.GONE
            showEmptyView(this.getString(R.string.no_result_found))
        }

    }

    override fun onProfileGet(userModel: UserModel?, message: String?) {

    }

    override fun setFutureAdapter(arrayList: ArrayList<AppointmentModel>) {

    }


    override fun onDeletePatient(position: Int, message: String?) {
        if (message != null) {
            showMessage(message)
        }
        // The whole patient list is requested again rather than removing the row at position.
        presenter?.callGetPatientListWS()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        presenter?.detachView()
    }

    override fun onSwitchUser() {
    }

    public override fun onResume() {
        super.onResume()
        setScreenAnalytics("FamilyScreen")
        // Runs on every return to the screen, so the list is re-fetched each time a main user
        // comes back to it.
        if (mPref.isMainUser) {
            presenter?.callGetPatientListWS()
            txtAddFamilyMember.visibility = View.VISIBLE
            hideEmptyView()
        } else {

            val errorMessage = this.getString(R.string.as_a_child)
            showEmptyView(errorMessage)

        }
    }
}
