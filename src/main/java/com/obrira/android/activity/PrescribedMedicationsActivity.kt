/*
 * Lists prescribed medications. On each resume it asks PrescribedMedicationsPresenter for the
 * data, and the presenter hands the result to setAdapter. setAdapter either builds a new adapter
 * and shows the list, or hides the list when nothing came back. The presenter is created and
 * attached in injectView, and because it is lateinit that must happen before onResume uses it.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.obrira.android.R
import com.obrira.android.adapter.PrescribedMedicationsAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.PrescribedMedicationsContract
import com.obrira.android.model.MessagesModel
import com.obrira.android.model.PrescribedMedicationsModel
import com.obrira.android.presenter.PrescribedMedicationsPresenter
import com.obrira.android.utils.PreferenceHelper

import kotlinx.android.synthetic.main.activity_prescribed_medications.*

class PrescribedMedicationsActivity : BaseActivity(),PrescribedMedicationsContract.MedicationView{

    /**
     * This is the main implementation part in which we are performing the logic for the load the data and its MVP architecture.
     */


    private lateinit var imgBack : ImageView
    // Replaced with a new instance on each non-empty result.
    private lateinit var adapter : PrescribedMedicationsAdapter
    var id = 0
    private lateinit var rootView : View
    private lateinit var array: ArrayList<MessagesModel>
    lateinit var presenter: PrescribedMedicationsPresenter

    override fun injectView() {
        // presenter is lateinit; onResume calls it, so this must have run by the time the activity
        // resumes.
        presenter = PrescribedMedicationsPresenter(this,mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before addComponent and setUpToolbar, because both reach views through
        // the synthetic references of this layout.
        setContentView(R.layout.activity_prescribed_medications)
        addComponent()
        setUpToolbar()
    }

    override fun addComponent() {
        // Replaces the inherited mPref with a PreferenceHelper bound to this activity.
        mPref = PreferenceHelper(this@PrescribedMedicationsActivity)

        val linearLayoutManager = LinearLayoutManager(this@PrescribedMedicationsActivity)
        recyclerView.layoutManager = linearLayoutManager
    }


    override fun onResume() {
        super.onResume()
        // Fetches on every resume, so the list is refreshed when the user returns to the screen.
        presenter.callPrescribedMedications()
    }

    private fun setUpToolbar() {
        toolbarTitle .text = resources.getString(R.string.forgot_password)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        activity_main_redtv.visibility = View.GONE
    }

    override fun setAdapter(arrayList: ArrayList<PrescribedMedicationsModel>) {
        // A non-empty list gets a fresh adapter, a visible RecyclerView and hideEmptyView. An
        // empty one only hides the RecyclerView; hideEmptyView is not called on that path.
        if (!arrayList.isEmpty()){
            adapter = PrescribedMedicationsAdapter(this@PrescribedMedicationsActivity,arrayList)
            recyclerView.adapter = adapter
            recyclerView.visibility = View.VISIBLE
            hideEmptyView()
        }else{
            recyclerView.visibility = View.GONE
        }
    }
}
