/*
 * Lets the user view and change their choices in a list. Each onResume starts a two-step load: the
 * presenter returns all choices through setChoicesAdapter, which stores them and then requests the
 * user's selected choices. setMyChoicesAdapter then builds the adapter from both lists. The
 * adapter also receives the presenter, and setDone shows a confirmation toast.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.obrira.android.R
import com.obrira.android.adapter.MyChoiceAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.MyChoiceContract
import com.obrira.android.model.MyChoiceModel
import com.obrira.android.model.MyChoiceSelectedModel
import com.obrira.android.presenter.MyChoicePresenter
import com.obrira.android.utils.PreferenceHelper
import kotlinx.android.synthetic.main.activity_my_choice.*
import java.util.ArrayList

class MyChoiceActivity : BaseActivity(), MyChoiceContract.MessagesView {

    private var rootView: View? = null
    private var imgBack: ImageView? = null
    lateinit var presenter: MyChoicePresenter
    var id: Int = 0

    private lateinit var adapter: MyChoiceAdapter
    private lateinit var choice_list: ArrayList<MyChoiceModel>
    private lateinit var selected_choices: ArrayList<MyChoiceSelectedModel>


    override fun injectView() {
        // The presenter must be set here before onResume calls it, since it is a lateinit.
        presenter = MyChoicePresenter(this, mPref, gpHelper)
        presenter.attachView(this)

    }

    override fun addComponent() {
        mPref = PreferenceHelper(this)
        val mLayoutManager = LinearLayoutManager(this)

        rv.layoutManager = mLayoutManager

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_choice)
        addComponent()
        setUpToolbar()



    }

    override fun onResume() {
        super.onResume()
        presenter.callGetChoiceList()
    }




    private fun setUpToolbar() {
        toolbarTitle.text = resources.getString(R.string.my_choice)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })
        activity_main_redtv.visibility = View.GONE


    }

    override fun onPause() {
        super.onPause()
        try {
            // Failures from logging are ignored so pausing carries on.
            callLog("OUT", "MessagesView")
        } catch (e: Exception) {
        }
    }

    override fun setChoicesAdapter(arrayList: ArrayList<MyChoiceModel>) {
        choice_list = arrayList
        // The second request is made only after choice_list is set, because setMyChoicesAdapter
        // reads it; if that callback ran first, the uninitialized lateinit would throw.
        presenter.callGetMyChoiceList()

    }

    override fun setMyChoicesAdapter(arrayList: ArrayList<MyChoiceSelectedModel>) {
        selected_choices = arrayList
        // Emptiness is judged on the full choice list, not the selected one, so an empty selection
        // still shows every choice.
        if (choice_list.isNotEmpty()) {
            adapter = MyChoiceAdapter(this, choice_list, selected_choices, presenter)
            rv.adapter = adapter
            rv.visibility = View.VISIBLE
            hideEmptyView()
        } else {
            rv.visibility = View.GONE

        }
    }

    override fun setDone() {
        Toast.makeText(this, "Choices Updated Successfully", Toast.LENGTH_LONG).show()
    }

}
