/*
 * Shows the user's medical history records in a list. The presenter is created in injectView and
 * attached to this view. It is asked for the history on every onResume and answers through
 * onLoadHistory, while the other SignInView callbacks do nothing here.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager

import com.obrira.android.R
import com.obrira.android.adapter.MedicalHistoryAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.SignInContract
import com.obrira.android.model.MedicalHistoryModel
import com.obrira.android.model.MessagesModel
import com.obrira.android.presenter.SignInPresenter
import com.obrira.android.utils.PreferenceHelper

import kotlinx.android.synthetic.main.activity_medical_history.*

import java.util.ArrayList

class MedicalHistoryActivity : BaseActivity(), SignInContract.SignInView {
    private var rootView: View? = null
    private var array: ArrayList<MessagesModel>? = null
    private var adapter: MedicalHistoryAdapter? = null
    private var imgBack: ImageView? = null
    /**
     * lateinit, so onResume throws if injectView has not run before it.
     */
    lateinit var presenter: SignInPresenter
    var id=0
    override fun injectView() {
        presenter = SignInPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    /**
     * Creates a PreferenceHelper for this activity and gives the list a vertical linear layout;
     * onCreate calls it after setContentView, because recyclerView must already exist.
     */
    override fun addComponent() {
        mPref = PreferenceHelper(this@MedicalHistoryActivity)

        /**Setting recycler view*/
        val layoutManager = LinearLayoutManager(this@MedicalHistoryActivity)
        recyclerView.layoutManager = layoutManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medical_history)
        addComponent()

        setUpToolbar()
    }

    override fun onResume() {
        super.onResume()

        // Fetching here reloads the list each time the screen comes back to the front, not only on
        // first creation.
        presenter.callGetHistory()
    }

    private fun setUpToolbar() {
        /**Setting toolbar*/
        toolbarTitle.text = resources.getString(R.string.forgot_password)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@MedicalHistoryActivity.onBackPressed()
            }
        })
        activity_main_redtv.visibility = View.GONE
    }

    /**
     * A non-empty result gets a new adapter and makes the list visible. An empty one only hides
     * the list, leaving any earlier adapter attached but unseen, and calls neither hideEmptyView
     * nor showEmptyView.
     */
    override fun onLoadHistory(data: ArrayList<MedicalHistoryModel>) {
       if (data.isNotEmpty()){
           adapter = MedicalHistoryAdapter(this@MedicalHistoryActivity, data)
           recyclerView.adapter = adapter

           recyclerView.visibility = View.VISIBLE
           hideEmptyView()
       }else{
           recyclerView.visibility = View.GONE
       }
    }

    /**
     * openHomeScreen and onSaveHistory are required by SignInContract.SignInView and have no
     * effect on this screen.
     */
    override fun openHomeScreen() {
    }

    override fun onSaveHistory(message: String) {
    }
}
