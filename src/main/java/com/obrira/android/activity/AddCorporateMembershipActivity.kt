/*
 * Collects a corporate membership name, an email address, a company chosen from a spinner and a
 * date, and passes them to CorporateMembershipPresenter. onCreate shows today's date in the date
 * label, wires the date picker and submit button, then asks the presenter for the company list.
 * setCorporates fills the spinner and records the chosen company id in slected_id. finalDate holds
 * the chosen date so the picker can reopen on it, and onAdded shows the presenter's message and
 * closes the screen.
 */
package com.obrira.android.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.CorporateMembershipContract
import com.obrira.android.model.CorporateMembershipsModel
import com.obrira.android.model.CorporatesModel
import com.obrira.android.presenter.CorporateMembershipPresenter
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class AddCorporateMembershipActivity : BaseActivity(), DatePickerDialog.OnDateSetListener, CorporateMembershipContract.MembershipView {
    private var dateValue: String = ""
    /**
     * showDateDialog parses this with formate, so any value stored here has to follow that
     * pattern.
     */
    private var finalDate = ""
    lateinit var presenter: CorporateMembershipPresenter
    private val formater1 = SimpleDateFormat("yyyy-MM-dd")
    private val formate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Display pattern for the spn_dob label; that label's text is what gets submitted.
     */
    private val formater = SimpleDateFormat("dd MMM,yyyy")
    private lateinit var selected_date: Calendar
    /**
     * "0" stands for no company chosen; the submit check rejects it until a spinner selection
     * replaces it.
     */
    var slected_id = "0"

    override fun injectView() {
        // The view is attached right after construction so the presenter's results can reach
        // setCorporates and onAdded.
        presenter = CorporateMembershipPresenter(this as Context, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun addComponent() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_corporate_membership)
        selected_date = Calendar.getInstance()
        // The label and finalDate both start at today, so an untouched date is still valid for
        // submission.
        findViewById<AppCompatTextView>(R.id.spn_dob).setText(formater.format(Date()))
        finalDate = formate.format(Date())

        selected_date.time = Date()
        setUpToolbar()
        findViewById<AppCompatTextView>(R.id.spn_dob).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDateDialog()
            }
        })

        findViewById<AppCompatButton>(R.id.btn_add_corporate_memb).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in order (membership text, company, email), and only the first
                // failing check shows a message.
                if (findViewById<EditText>(R.id.corporate_membership).text.toString() == "") {
                    showMessage(resources.getString(R.string.add_corporate_membership))
                } else if (slected_id == "0") {
                    showMessage(resources.getString(R.string.selectCompany))
                } else if (findViewById<EditText>(R.id.email_address).text.toString() == "") {
                    showMessage(resources.getString(R.string.emailMessage))
                } else {
                    // Sends the label text in dd MMM,yyyy form, not finalDate, along with the
                    // email, membership text and company id.
                    presenter.callAddCorporateMembership(findViewById<AppCompatTextView>(R.id.spn_dob).text.toString(), findViewById<EditText>(R.id.email_address).text.toString(), findViewById<EditText>(R.id.corporate_membership).text.toString(), slected_id)
                }

            }
        })
        // Called last, after the listeners are in place.
        presenter.callGetCorporates()

    }

    private fun showDateDialog() {

        val calendar = Calendar.getInstance()
        // The picker opens on the last accepted date, or on the fallback stored after a rejection.
        calendar.time = formate.parse(finalDate)
        val today = Calendar.getInstance()
        SpinnerDatePickerDialogBuilder()
                .context(this)
                .callback(this)
                .spinnerTheme(R.style.NumberPickerStyle)
                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                .maxDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
                .build()
                .show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear is zero-based, so getAge is given month + 1; for example, a picked March
        // arrives as 2 and is passed as 3.
        val calendar = GregorianCalendar(year, monthOfYear, dayOfMonth)
        // only dates giving an age above 18 are accepted
        if (getAge(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)) > 18) {
            dateValue = calendar.get(Calendar.YEAR).toString() + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH)
            findViewById<AppCompatTextView>(R.id.spn_dob).setText(formater.format(calendar.time))
            // The label, finalDate and selected_date change together only when the date is
            // accepted.
            finalDate = formate.format(calendar.time)
            selected_date = calendar
        } else {
            // On rejection the label keeps its previous date, while the next picker opens from the
            // stored date of birth.
            finalDate = mPref.dob
            showMessage(resources.getString(R.string.eighteen_plus))
        }
    }

    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = getString(R.string.ADD_MEMBER)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        // Hides a toolbar image that this screen does not use.
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE

    }

    override fun setCorporates(arrayList: ArrayList<CorporatesModel>) {
        val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, arrayList)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spn_company).adapter = arrayAdapter
        // The listener is set after the adapter, so slected_id only changes through selections on
        // this list.
        findViewById<Spinner>(R.id.spn_company).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Reads the spinner's current item rather than position, relying on every adapter
                // item being a CorporatesModel.
                val item = parent.selectedItem as CorporatesModel
                slected_id = item.id.toString()
            }

        }

    }

    override fun setAdapter(arrayList: ArrayList<CorporateMembershipsModel>) {

    }

    override fun onAdded(message: String) {
        showMessage(message)
        // Closes the screen once the presenter reports the membership as added.
        finish()
    }


}
