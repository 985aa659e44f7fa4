/*
 * Shows the user's future and past appointments in one RecyclerView that two tabs switch between,
 * and opens the new-appointment screen. injectView creates the AppointmentPresenter, which is
 * asked for data on each onResume and after a delete, and whose result arrives in setUpData.
 * setUpData keeps the model and, for the selected tab, either fills the list or shows the empty
 * view; later tab changes reuse the stored model. Future rows use one adapter backed by the
 * fragment's arrayList, while history gets a new adapter per call. While resumed, a main-thread
 * Runnable redraws the future list every 3 seconds, and an AppointmentReceiver is registered for
 * the view's lifetime.
 */
package com.obrira.android.fragment

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.obrira.android.AppointmentReceiver
import com.obrira.android.R
import com.obrira.android.activity.NewAppointmentActivity
import com.obrira.android.adapter.AppointmentAdapter
import com.obrira.android.base.BaseFragment
import com.obrira.android.contract.AppointmentContract
import com.obrira.android.model.AppointmentModel
import com.obrira.android.model.AppointmentParentModel
import com.obrira.android.presenter.AppointmentPresenter
import com.obrira.android.videocall.VideoActivity

class AppointmentFragment : BaseFragment(), AppointmentContract.AppointmentView {

    private var tabLayout: TabLayout? = null
    /**
     * Created in onViewCreated; setFutureAdapter and updateTextTask use it, so both depend on
     * onViewCreated having run first.
     */
    private lateinit var futureAdapter: AppointmentAdapter
    private lateinit var historyAdapter: AppointmentAdapter
    private var rootView: View? = null
    private var appointmentParentModel: AppointmentParentModel? = null
    /**
     * Backing list of futureAdapter, refilled in place so the adapter keeps the same reference;
     * onDeleteAppointment also indexes it by adapter position.
     */
    private val arrayList: ArrayList<AppointmentModel> = arrayListOf()
    var presenter: AppointmentPresenter? = null
    /**
     * Created in onCreateView on the main looper, so updateTextTask always runs on the UI thread.
     */
    lateinit var mainHandler: Handler
    private var appointmentReceiver: AppointmentReceiver? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            callLog("IN", "AppointmentView")
        } catch (e: Exception) {
        }
    }

    override fun injectView() {
        presenter = AppointmentPresenter(
            activity!!,
            mPref,
            gpHelper
        )
        presenter?.attachView(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_appointment, container, false)
        mainHandler = Handler(Looper.getMainLooper())
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpTabLayout()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        val llm = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = llm
        requireView().findViewById<NestedScrollView>(R.id.nestedScroll).isNestedScrollingEnabled = false

        requireView().findViewById<RelativeLayout>(R.id.txtNewAppointment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A blank insurance number, after trimming, blocks booking and shows a message
                // instead.
                if (mPref.getInsuranceNumber().toString().trim().length == 0) {
                    showMessage(getString(R.string.completeProfileMessage))
                } else {
                    screenManager.openNewAppointmentScreen(
                        activity!!,
                        NewAppointmentActivity::class.java
                    )
                }
            }

        })
        // Built once per view; setFutureAdapter later only swaps arrayList's contents and notifies
        // it.
        futureAdapter = AppointmentAdapter(activity!!, arrayList, true, this)

        // Register the receiver to listen for the custom action
        val receiver = AppointmentReceiver()
        // RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from this app; it is registered
        // on the activity, so the reference is kept to unregister it on that same activity in
        // onDestroyView.
        val filter = IntentFilter("CUSTOM_ACTION")
        activity!!.registerReceiver(
            receiver,
            filter,
            Context.RECEIVER_NOT_EXPORTED
        )
        appointmentReceiver = receiver
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the field after unregistering means a later call finds nothing to unregister.
        appointmentReceiver?.let { activity?.unregisterReceiver(it) }
        appointmentReceiver = null
    }

    override fun setUpData(model: AppointmentParentModel) {
        appointmentParentModel = model
        // Tab 0 is the future tab, added first in setUpTabLayout; any other position, or a missing
        // tab layout, shows history.
        if (tabLayout != null && tabLayout!!.selectedTabPosition == 0) {
            // vw_1 holds the list and vw_2 the empty state, and each branch shows exactly one of
            // them.
            if (appointmentParentModel?.futureAppointmentList?.isNotEmpty()!!) {
                setFutureAdapter(appointmentParentModel?.futureAppointmentList!!)
                requireView().findViewById<LinearLayout>(R.id.vw_1).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.vw_2).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.vw_1).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.vw_2).visibility = View.VISIBLE
                showEmptyView(getString(R.string.no_result_found))
            }
        } else {
            if (appointmentParentModel?.historyAppointmentList?.isNotEmpty()!!) {
                setPastAdapter(appointmentParentModel?.historyAppointmentList!!)
                requireView().findViewById<LinearLayout>(R.id.vw_1).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.vw_2).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.vw_1).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.vw_2).visibility = View.VISIBLE
                showEmptyView(getString(R.string.no_result_found))
            }
        }
    }

    override fun onGetVideoToken(data: String?, appointmentId: String?, gpName: String?) {
        screenManager.openVideoCallScreen(activity!!, VideoActivity::class.java, data, appointmentId, gpName)
    }

    /**
     * Copies into arrayList instead of keeping the passed list, so futureAdapter sees new data;
     * for example, 3 items passed after 5 leave arrayList with exactly 3.
     */
    override fun setFutureAdapter(arrayList1: ArrayList<AppointmentModel>) {
        arrayList.clear()
        arrayList.addAll(arrayList1)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = futureAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        futureAdapter.notifyDataSetChanged()
        hideEmptyView()
    }

    override fun setPastAdapter(arrayList: ArrayList<AppointmentModel>) {
        // History gets a fresh adapter on the passed list each time, so no notify call is needed.
        historyAdapter =
            AppointmentAdapter(activity!!, arrayList, false, this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = historyAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        hideEmptyView()
    }

    override fun onDeleteAppointment(position: Int, message: String?) {
        if (message != null) {
            showMessage(message)
        }
        presenter?.callAppointmentWS()
        if ((tabLayout != null) && tabLayout!!.selectedTabPosition == 0) {
            val intent = Intent(activity, AppointmentReceiver::class.java)
            // A broadcast PendingIntent with the same intent and request code, the appointment id
            // parsed as an integer, is recreated with FLAG_CANCEL_CURRENT and then cancelled, so
            // any alarm registered with a matching PendingIntent for that appointment no longer
            // fires.
            val pendingIntent = PendingIntent.getBroadcast(
                activity,
                Integer.parseInt(arrayList[position].appointmentId!!),
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            pendingIntent.cancel()
        } else {
            presenter?.callAppointmentWS()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        presenter?.detachView()
    }

    private fun setUpTabLayout() {
        tabLayout = rootView?.findViewById(R.id.tabs)
        tabLayout?.addTab(tabLayout!!.newTab().setText(getString(R.string.appointment_future)))
        tabLayout?.addTab(tabLayout!!.newTab().setText(getString(R.string.appointment_history)))
        tabLayout?.tabGravity = TabLayout.GRAVITY_FILL
        // A TabLayout's first child is its tab strip, a LinearLayout; a 1x1 gray drawable with
        // SHOW_DIVIDER_MIDDLE draws a thin line between the two tabs, inset 10 pixels at each end.
        val root = tabLayout?.getChildAt(0) as LinearLayout
        root.showDividers = androidx.appcompat.widget.LinearLayoutCompat.SHOW_DIVIDER_MIDDLE
        val drawable = GradientDrawable()
        drawable.setColor(Color.GRAY)
        drawable.setSize(1, 1)
        root.dividerPadding = 10
        root.dividerDrawable = drawable
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Re-running setUpData on the stored model switches the list without a new server
                // call; before the first response it does nothing.
                appointmentParentModel?.let { setUpData(it) }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {
                appointmentParentModel?.let { setUpData(it) }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        setScreenAnalytics("AppointmentsScreen")
        presenter?.callAppointmentWS()
        // Starts the refresh loop; onPause removes it, so it only runs while the fragment is
        // resumed.
        mainHandler.post(updateTextTask)
    }

    override fun onPaymentCharged(message: String) {
    }

    /**
     * Redraws the future rows every 3 seconds even when the data is unchanged; each run posts
     * itself again, so the loop continues until removeCallbacks.
     */
    private val updateTextTask = object : Runnable {
        override fun run() {
            Log.v("AHAHAHHAA","y")
            if (futureAdapter != null) {
                futureAdapter.notifyDataSetChanged()
            }
            mainHandler.postDelayed(this, 3000) // Schedule the Runnable to run again after 3 sec
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            callLog("OUT", "AppointmentView")
        } catch (e: Exception) {
        }
        // Removes any pending post of the Runnable so the loop stops and cannot touch the adapter
        // while paused.
        mainHandler.removeCallbacks(updateTextTask)
    }

}
