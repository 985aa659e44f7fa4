/*
 * Serves as the care-plan hub, with a task list and three cards that open the details, reminders
 * and symptoms screens. onCreate wires the cards and then asks the presenter for the care plan.
 * The result arrives in setCarePlanAdapter, which fills the list and keeps the data the reminders
 * card needs. Only the first CarePlanModel is passed on, as the "data" extra. Symptom results are
 * ignored here.
 */
package com.obrira.android.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.adapter.CarePlanTasksAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.CarePlanContract
import com.obrira.android.model.CarePlanModel
import com.obrira.android.model.CarePlanSymptomModel
import com.obrira.android.presenter.CarePlanPresenter

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_care_plan_dashboard.*

class CarePlanDashboardActivity : BaseActivity(), CarePlanContract.AppointmentView {
    private lateinit var presenter: CarePlanPresenter
    override fun addComponent() {
        setUpToolbar()

        care_plan_card.setOnClickListener {
            startActivity(
                Intent(
                    this@CarePlanDashboardActivity,
                    CarePlanDetailsActivity::class.java
                )
            )
        }
        reminders_card.setOnClickListener {
            // carePlanData is set only when setCarePlanAdapter runs. A tap before the fetch
            // returns, or with an empty list, does nothing.
            if (::carePlanData.isInitialized && carePlanData.isNotEmpty()) {
                startActivity(Intent(this@CarePlanDashboardActivity, CarePlanReminderDetailsActivity::class.java).putExtra("data",carePlanData[0] ))
            }
        }
        symptoms_card.setOnClickListener {
            startActivity(
                Intent(
                    this@CarePlanDashboardActivity,
                    CarePlanSymptomsActivity::class.java
                )
            )
        }
    }

    // This holds the same list instance that was given to the adapter and is replaced on each
    // callback.
    lateinit var carePlanData: ArrayList<CarePlanModel>
    private fun setUpToolbar() {
        toolbarTitle!!.text = resources.getString(R.string.care_plan)
        toolbar!!.setNavigationIcon(R.drawable.back)
        toolbar!!.setNavigationOnClickListener {
            onBackPressed()
        }
        activity_main_redtv.visibility = View.GONE
    }

    override fun injectView() {
        // The presenter is lateinit and is used in onCreate right after super.onCreate, so this
        // must have run by then.
        presenter = CarePlanPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_plan_dashboard)
        addComponent()
        // The cards are wired before the fetch. A tap on the reminders card that comes before the
        // result is covered by its isInitialized check.
        presenter.callGetCarePlan()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        presenter.detachView()
    }

    // Each call builds a new adapter and layout manager, so a repeated result replaces the list
    // rather than adding to it.
    override fun setCarePlanAdapter(arrayList: ArrayList<CarePlanModel>) {
        carePlanData = arrayList
        val adapter = CarePlanTasksAdapter(this, arrayList)
        rv_tasks.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_tasks.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    // Empty, so symptom data sent to this screen is dropped.
    override fun setSymptomsAdapter(data: CarePlanSymptomModel) {
    }
}
