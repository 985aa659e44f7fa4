/*
 * Lets the user set or clear a reminder for one vital-sign type, named by the "data" extra.
 * onCreate fills the description and time fields from mPref for the four known types, and the
 * picker sets selected_date and shows it in 12-hour form. Save schedules through
 * NotificationScheduler, writes both fields back to mPref and closes; Remove cancels the alarm and
 * blanks the same fields. The presenter is attached in injectView and detached in onDestroy. Any
 * other type name leaves the fields as the layout has them, and Save then schedules but writes
 * nothing.
 */
package com.obrira.android.activity

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog
import com.obrira.android.AppointmentReceiver
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.ChangePasswordContract
import com.obrira.android.jobs.NotificationScheduler
import com.obrira.android.model.VitalSampleModel
import com.obrira.android.presenter.ChangePassPresenter

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_add_reminder.*

class CarePlanAddReminderActivity : BaseActivity(), ChangePasswordContract.ChangePassView {
    private lateinit var presenter: ChangePassPresenter
    // Only the picker listener sets this, so a time loaded from preferences does not count: the
    // user must pick a time again on each visit before Save will pass.
    lateinit var selected_date: Date

    var added_array: ArrayList<String> = ArrayList()
    var yet_array: ArrayList<VitalSampleModel> = ArrayList()
    // 12-hour with AM/PM in the default locale, so 14:05 is shown as "02:05 PM".
    var dateformat = SimpleDateFormat("hh:mm a")
    override fun addComponent() {
        setUpToolbar()

    }

    private fun setUpToolbar() {
        toolbarTitle!!.text = resources.getString(R.string.reminder)
        toolbar!!.setNavigationIcon(R.drawable.back)
        toolbar!!.setNavigationOnClickListener {
            onBackPressed()
        }
        activity_main_redtv.visibility = View.GONE
    }

    override fun injectView() {
        presenter = ChangePassPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_reminder)
        addComponent()

        // The extra must be present or the non-null assertion throws. Matching is exact and
        // case-sensitive.
        if (intent.getStringExtra("data")!!.equals("Heart Rate")){
        description.setText(mPref.heartRateReminder)
        timez.setText(mPref.heartRateReminderTime)
    } else if (intent.getStringExtra("data")!!.equals("Blood Pressure")){
            description.setText(mPref.bloodPressureReminder)
        timez.setText(mPref.bloodPressureReminderTime)
    } else if (intent.getStringExtra("data")!!.equals("Blood Glucose")){
            description.setText(mPref.glucoseReminder)
        timez.setText(mPref.glucoseReminderTime)
    } else if (intent.getStringExtra("data")!!.equals("Body Temperature")){
            description.setText(mPref.tempReminder)
        timez.setText(mPref.tempReminderTime)
    }
        timez.setOnClickListener {
            // Only hours, minutes and AM/PM are shown. The listener still keeps the whole Date for
            // scheduling.
            SingleDateAndTimePickerDialog.Builder(this)
                    .bottomSheet()
                    .curved()
                    .displayMinutes(true)
                    .displayHours(true)
                    .displayDays(false)
                    .displayMonth(false)
                    .displayYears(false)
                    .displayDaysOfMonth(false)
                    .displayAmPm(true)
                    .listener { date ->
                        selected_date = date
                        // Overwrites any time loaded from preferences, and this text is what Save
                        // stores.
                        timez.setText(dateformat.format(date))
                    }
                    .display()
        }

        save.setOnClickListener {
            // The scheduler also gets the time as yyyy-MM-dd'T'HH:mm:ss in 24-hour form, so 2:05
            // PM goes out as "...T14:05:00".
            if (this::selected_date.isInitialized) {
                // A stable Int per reminder type, which may be negative, is used as the id on every
                // save. The reminder is scheduled before the preferences are written.
                NotificationScheduler.setReminder(this@CarePlanAddReminderActivity, AppointmentReceiver::class.java, selected_date, intent.getStringExtra("data")!!.hashCode().toString(), intent.getStringExtra("data"), SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(selected_date), "", "")
                if (intent.getStringExtra("data")!!.equals("Heart Rate")){
                    mPref.heartRateReminder = description.text.toString()
                    // The stored time is the displayed "hh:mm a" text, which onCreate later puts
                    // back into timez as it is.
                    mPref.heartRateReminderTime = timez.text.toString()
                } else if (intent.getStringExtra("data")!!.equals("Blood Pressure")){
                    mPref.bloodPressureReminder = description.text.toString()
                    mPref.bloodPressureReminderTime = timez.text.toString()
                } else if (intent.getStringExtra("data")!!.equals("Blood Glucose")){
                    mPref.glucoseReminder = description.text.toString()
                    mPref.glucoseReminderTime = timez.text.toString()
                } else if (intent.getStringExtra("data")!!.equals("Body Temperature")){
                    mPref.tempReminder = description.text.toString()
                    mPref.tempReminderTime = timez.text.toString()
                }
                Toast.makeText(
                    this@CarePlanAddReminderActivity,
                    "Reminder Added",
                    Toast.LENGTH_LONG
                ).show()
                // Closes only after the toast is queued. Any other time choice is then lost unless
                // it was saved.
                finish()
            } else {
                Toast.makeText(this, "Please select time", Toast.LENGTH_LONG).show()
            }
        }

        // Cancels this type's alarm (setReminder keys it on the type's hash code) and clears the
        // stored text. Empty strings make onCreate show blank fields next time.
        remove.setOnClickListener {
            (getSystemService(ALARM_SERVICE) as AlarmManager).cancel(PendingIntent.getBroadcast(this, intent.getStringExtra("data")!!.hashCode(), Intent(this, AppointmentReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT))
            // Unlike Save, Remove does not need a picked time, so it works straight after the
            // screen opens.
            if (intent.getStringExtra("data")!!.equals("Heart Rate")){
                mPref.heartRateReminder = ""
                mPref.heartRateReminderTime = ""
            } else if (intent.getStringExtra("data")!!.equals("Blood Pressure")){
                mPref.bloodPressureReminder = ""
                mPref.bloodPressureReminderTime = ""
            } else if (intent.getStringExtra("data")!!.equals("Blood Glucose")){
                mPref.glucoseReminder = ""
                mPref.glucoseReminderTime = ""
            } else if (intent.getStringExtra("data")!!.equals("Body Temperature")){
                mPref.tempReminder = ""
                mPref.tempReminderTime = ""
            }
            finish()
        }

    }

    // A null message skips the toast, but the screen still closes.
    override fun onPassChanged(message: String?) {
        message?.let { showMessage(it) }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        // Detaches the view that injectView attached. This runs after super.onDestroy and
        // hideProgress.
        presenter.detachView()
    }
}
