/*
 * Shows the user's conversations in a searchable list and opens the message thread of a tapped
 * row. On creation it logs entry, clears the launcher badge, attaches a touch listener and a
 * search watcher to the list, then asks ConversationPresenter for the conversations. A non-empty
 * list reaching setConversationAdapter creates the adapter that both the tap handler and the
 * search filter read. Entry and exit are logged in onCreate and onPause, and any logging failure
 * is ignored.
 */
package com.obrira.android.activity

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrira.android.R
import com.obrira.android.adapter.ConversationsAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.ConversationsContract
import com.obrira.android.model.ConversationsModel
import com.obrira.android.presenter.ConversationPresenter
import kotlinx.android.synthetic.main.fragment_conversations.*
import me.leolin.shortcutbadger.ShortcutBadger

class ConversationsActivity : BaseActivity(),ConversationsContract.ConversationView {

    /**
     * Built and attached in injectView. callConversations at the end of onCreate needs it assigned
     * by then.
     */
    lateinit var presenter: ConversationPresenter
    private var rootView : View? = null
    override fun injectView() {
        presenter = ConversationPresenter(this,mPref,gpHelper)
        presenter.attachView(this)
    }
    
    override fun addComponent() {
        setUpToolbar()
    }

    override fun onResume() {
        super.onResume()
        // Runs each time the screen returns to the foreground, so the screen view is recorded
        // every time and not just once per creation.
        setScreenAnalytics("ConversationsScreen")
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_conversations)
        try {
            callLog("IN", "ConversationsView")
        } catch (e: Exception) {
        }
        addComponent()
        conversations_rv.setHasFixedSize(true)
        conversations_rv.layoutManager = LinearLayoutManager(this)

        try {
            // A count of zero clears the unread badge on the launcher icon. Failures are only
            // printed, so a launcher without badge support does not stop the screen.
            ShortcutBadger.applyCount(this, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Rows appear only after a non-empty list has been set, which assigns adapter first. A
        // position counts in the rows that the adapter shows, which a search may have filtered.
        conversations_rv!!.addOnItemTouchListener(RecyclerTouchListener(this, conversations_rv!!, object : ClickListener {
            override fun onClick(view: View, position: Int) {
                screenManager.openMessagesScreen(this@ConversationsActivity,MessagesActivity::class.java,
                        adapter.items[position].id!!)
            }
            override fun onLongClick(view: View?, position: Int) {

            }
        }))

        searchText!!.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("inside", "before")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The adapter exists only once a non-empty list has been loaded
                if (::adapter.isInitialized) {
                    // Filtering changes what the adapter shows and what a tapped position means.
                    adapter.getFilter().filter(s.toString())
                }
                Log.d("inside", "onTextChange")
            }

            override fun afterTextChanged(s: Editable?) {
                Log.d("inside", "after")
            }
        })
        
        // Called after the layout manager and listeners are in place, so whatever list arrives can
        // be searched and tapped.
        presenter.callConversations()

    }





    /**
     * Receives the touched row view and its position from RecyclerTouchListener.
     */
    interface ClickListener {
        fun onClick(view: View, position: Int)
        fun onLongClick(view: View?, position: Int)
    }


    /**
     * Turns raw touches on the list into row clicks and long presses through a GestureDetector,
     * without consuming the touch events.
     */
    class RecyclerTouchListener(context: Context, recyclerView: RecyclerView, private val clickListener: ClickListener?) : RecyclerView.OnItemTouchListener {

        private val gestureDetector: GestureDetector

        init {

            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {

                // Returning true makes gestureDetector.onTouchEvent report the up event of a
                // single tap, which is what triggers onClick below.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return true
                }

                // Passes on the row under the press point. A press that lands between rows is
                // ignored.
                override fun onLongPress(e: MotionEvent) {
                    val child = recyclerView.findChildViewUnder(e.x, e.y)
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child))
                    }
                }
            })
        }

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {

            val child = rv.findChildViewUnder(e.x, e.y)
            // The detector sees an event only when it lands on a row, and onClick fires only when
            // the detector reports a finished single tap.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child))
            }
            // Returning false means the listener never intercepts, so the list still scrolls and
            // child views still get the touch.
            return false

        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }

    /**
     * Replaced by a new adapter each time a non-empty list arrives.
     */
    private lateinit var adapter: ConversationsAdapter

    override fun setConversationAdapter(arrayList: ArrayList<ConversationsModel>) {
        // An empty list leaves adapter unassigned and shows the empty view instead. Code that
        // uses it must check first.
        if(!arrayList.isEmpty()) {
            adapter = ConversationsAdapter(this, arrayList)
            conversations_rv.adapter = adapter
            conversations_rv.visibility = View.VISIBLE
            hideEmptyView()
            vw_2!!.visibility = View.GONE
        }
        else {
            // An empty result hides the list and shows vw_2 in its place.
            conversations_rv.visibility = View.GONE
            vw_2!!.visibility = View.VISIBLE
        }

    }

    private fun setUpToolbar()
    {
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun showEmptyView(msg: String) {
    }

    override fun onPause() {
        super.onPause()
        try {
            callLog("OUT", "ConversationsView")
        } catch (e: Exception) {
        }
    }
}
