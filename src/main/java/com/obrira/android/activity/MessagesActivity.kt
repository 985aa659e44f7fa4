/*
 * Shows a filterable list of messages for the id passed in the launching intent. onCreate reads
 * the id, wires the search box and list layout, and sets up the toolbar. Every onResume asks the
 * presenter for that id's messages, and the result arrives through setMessagesAdapter. The search
 * box filters through the adapter, so filtering only works after a non-empty list has arrived.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.obrira.android.R
import com.obrira.android.adapter.MessagesAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.MessagesContract
import com.obrira.android.model.MessagesModel
import com.obrira.android.presenter.MessagesPresenter
import com.obrira.android.utils.PreferenceHelper
import kotlinx.android.synthetic.main.activity_messages.*
import java.util.ArrayList

class MessagesActivity : BaseActivity(), MessagesContract.MessagesView {
    private var rootView: View? = null
    private var imgBack: ImageView? = null
    lateinit var presenter: MessagesPresenter
    var id: Int = 0
    private lateinit var adapter: MessagesAdapter
    private lateinit var array: ArrayList<MessagesModel>


    override fun injectView() {
        // The presenter gets this activity plus the shared preferences and gpHelper, and
        // attachView makes this activity the view it reports to; onResume needs this lateinit
        // already set.
        presenter = MessagesPresenter(this, mPref, gpHelper)
        presenter.attachView(this)

    }

    override fun addComponent() {
        mPref = PreferenceHelper(this)


        searchText1!!.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("inside","before")

            }

            // Filtering runs on every change with the whole current text, not just the changed
            // range.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int,count: Int) {
              // The adapter only exists once a non-empty list has been loaded
              if (this@MessagesActivity::adapter.isInitialized) {
                  adapter.filter.filter(s.toString())
              }
                Log.d("inside","onTextChange")

            }

            override fun afterTextChanged(s: Editable?) {
                Log.d("inside","after")

            }

        })

        val mLayoutManager = LinearLayoutManager(this)

        messages_rv.layoutManager = mLayoutManager

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)
        // A missing extra yields 0, which is still sent to the presenter as the id.
        id = intent.getIntExtra("id", 0)
        addComponent()
        setUpToolbar()

        // Logging failures are swallowed so they cannot stop the screen from opening.
        try {
            callLog("IN", "MessagesView")
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the list after returning from another screen.
        presenter.callMessageDetails(id)
    }


    private fun setUpToolbar() {
        toolbarTitle.text = resources.getString(R.string.forgot_password)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener(View.OnClickListener { onBackPressed() })
        activity_main_redtv.visibility = View.GONE


    }

    override fun onPause() {
        super.onPause()
        try {
            callLog("OUT", "MessagesView")
        } catch (e: Exception) {
        }
    }

    /**
     * A non-empty result replaces the adapter and hides the empty view. An empty one only hides
     * the list, so any adapter from an earlier load stays set and the empty view is left as it
     * was.
     */
    override fun setMessagesAdapter(arrayList: ArrayList<MessagesModel>, pref: PreferenceHelper) {
        if (arrayList.isNotEmpty()) {
            array = arrayList
            adapter = MessagesAdapter(this, array, pref)
            messages_rv.adapter = adapter
            messages_rv.visibility = View.VISIBLE
            hideEmptyView()
        } else {
            messages_rv.visibility = View.GONE

        }
    }

}
