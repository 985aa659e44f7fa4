/*
 * Lists the care plan in detail with CarePlanAdapter. onCreate sets the toolbar and then runs its
 * own presenter fetch, separate from the dashboard's. The result arrives in setCarePlanAdapter,
 * and symptom results are ignored.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.adapter.CarePlanAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.CarePlanContract
import com.obrira.android.model.CarePlanModel
import com.obrira.android.model.CarePlanSymptomModel
import com.obrira.android.presenter.CarePlanPresenter

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_care_plan_details.*

class CarePlanDetailsActivity : BaseActivity(), CarePlanContract.AppointmentView {
    private lateinit var presenter: CarePlanPresenter
    override fun addComponent() {
        setUpToolbar()
    }

    private fun setUpToolbar() {
        toolbarTitle!!.text = resources.getString(R.string.care_plan_details)
        toolbar!!.setNavigationIcon(R.drawable.back)
        toolbar!!.setNavigationOnClickListener {
            onBackPressed()
        }
        activity_main_redtv.visibility = View.GONE
    }

    override fun injectView() {
        // Must run before onCreate calls callGetCarePlan, because the lateinit presenter would
        // otherwise throw.
        presenter = CarePlanPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_plan_details)
        addComponent()
        presenter.callGetCarePlan()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        presenter.detachView()
    }

    // Each result replaces the adapter and layout manager, and none of the list is kept in a
    // field.
    override fun setCarePlanAdapter(arrayList: ArrayList<CarePlanModel>) {
        val adapter = CarePlanAdapter(this, arrayList)
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    // Empty, so any symptom callback leaves the screen unchanged.
    override fun setSymptomsAdapter(data: CarePlanSymptomModel) {
    }
}
