/*
 * Stands in for the library's session summary screen with the app's own layout. onCreateView lets
 * the parent class run its setup, then inflates custom_summary_layout and returns that view
 * instead. The layout's button opens the session brief activity for the current session, and its
 * RecyclerView shows the parent's sessionAdapter. The options menu is swapped for an empty one
 * whose selections are all consumed.
 */
package com.obrira.android.mediktor.ui.example_screens

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrira.android.R
import com.zenrolia.mediktor.lib.MediktorCoreApp
import com.zenrolia.mediktor.mediktorui.MediktorApp
import com.zenrolia.mediktor.mediktorui.activity.SessionBriefActivity
import com.zenrolia.mediktor.mediktorui.fragment.SessionSummaryV2Fragment

class CustomSummaryFragment : SessionSummaryV2Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Debug log only; it records that this replacement fragment was created.
        Log.d("summarydbg", "yessss")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The parent's returned view is discarded; only the custom layout inflated below is
        // returned.
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.custom_summary_layout, container, false)
        val buttonToast = view.findViewById<View>(R.id.button4) as Button
        buttonToast.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This is the application context rather than the fragment's activity, which is
                // why FLAG_ACTIVITY_NEW_TASK is added before startActivity.
                val context = MediktorApp.getInstance().appContext
                if (context != null) {
                    // getExtendedClass yields the app's replacement class registered in
                    // CustomMediktorConfig for SessionBriefActivity.
                    val intent = Intent(context, MediktorApp.getInstance().getExtendedClass(SessionBriefActivity::class.java))
                    // Prefers the id from currentSession and falls back to the fragment's own
                    // sessionId field when there is no current session.
                    val sessionId = if (currentSession != null) currentSession.sessionId else this@CustomSummaryFragment.sessionId
                    intent.putExtra("sessionId", sessionId)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }
        })
        val serverInfo = MediktorCoreApp.getInstance().serverInfo
        val language = serverInfo.language
        // This is an exact string match, so any other language value, including a bare "ar", gets
        // the English label.
        if (language == "ar_AR") {
            buttonToast.text = "انقر للمتابعة"
        } else {
            buttonToast.text = "Click to proceed"
        }

        val session = currentSession
        // Assumes currentSession is set. Logs the first specialty of the first conclusion when
        // there is one.
        val specialties = session.sessionConclusions.sessionConclusions.firstOrNull()
        // When there is no conclusion or no specialty, the chain yields null and the log shows
        // "null".
        Log.d("summarydbg", specialties?.specialties?.firstOrNull().toString())

        val rvMain = view!!.findViewById<View>(R.id.rv_main) as RecyclerView
        rvMain.layoutManager = LinearLayoutManager(activity)
        // sessionAdapter is inherited from SessionSummaryV2Fragment; this fragment only gives it a
        // vertical list layout.
        rvMain.adapter = sessionAdapter



        return view


    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // super is not called, so only the items of menu_empty appear.
        inflater.inflate(R.menu.menu_empty, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.empty_item -> {
            }
        }
        // Returns true for every item, so no selection is passed on to the activity or the parent
        // fragment.
        return true
    }
}
