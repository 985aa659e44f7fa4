/*
 * Runs a form for adding an insurance membership. The company comes from a spinner that the
 * presenter fills, the date of birth from a spinner date picker, and the other fields are typed
 * text. The presenter must be assigned in injectView before onCreate reaches callLoadCorporates,
 * or the lateinit access throws. onCorporatesLoaded builds the spinner, and onItemSelected records
 * the matching company id. The submit button validates the fields and passes the id and values to
 * callAddInsurance. onAddedInsurance shows the presenter's message and closes the screen.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.AddInsuranceContract
import com.obrira.android.model.CorporateInsuranceModel
import com.obrira.android.presenter.AddInsurancePresenter
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar

import kotlinx.android.synthetic.main.activity_add_insurance1.*

class AddInsuranceActivity : BaseActivity(), AddInsuranceContract.AddMemberView, DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {

  override fun showEmptyView(msg: String) {
    showMessage(msg)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_add_insurance1)
    // Must run before corporates load, because onCorporatesLoaded clears these lateinit lists and
    // would throw if they were still unassigned.
    addComponent()
    presenter.callLoadCorporates()
  }

  override fun injectView() {
    presenter = AddInsurancePresenter(this, mPref, gpHelper)
    presenter.attachView(this)
  }

  private lateinit var presenter: AddInsurancePresenter
  // Parallel to company_ids: the spinner position indexes both lists, so they must always grow and
  // clear together.
  lateinit var company_names: ArrayList<String>
  lateinit var company_ids: ArrayList<Int>
  override fun addComponent() {
    company_names = ArrayList()
    company_ids = ArrayList()
    setUpToolbar()
    txtDOB.setOnClickListener { showDateDialog() }
    submit.setOnClickListener { validateField() }
  }

  override fun onCorporatesLoaded(relationData: ArrayList<CorporateInsuranceModel>?) {
    company_names.clear()
    company_ids.clear()
    // first entry is the prompt, paired with id 0
    company_names.add(resources.getString(R.string.pleaseEnterCompanyName))
    company_ids.add(0)
    // A null list throws here instead of leaving only the prompt.
    for (model in relationData!!) {
      company_names.add("${model.name}")
      // A company without an id throws, so no name is ever added without its id.
      company_ids.add(model.id!!)
    }
    Log.d("size", company_ids.size.toString())
    val adapter = ArrayAdapter<String>(this@AddInsuranceActivity, android.R.layout.simple_spinner_item, company_names)
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    // The lists are rebuilt on every call, but each call also creates a new adapter around them.
    txtCompanyName!!.adapter = adapter
    txtCompanyName.onItemSelectedListener = this
  }

  private fun validateField() {
    // The prompt is matched by its text. Blocking it keeps selected_id from being submitted as 0,
    // the id paired with the prompt.
    if (txtCompanyName.selectedItem.toString().equals(resources.getString(R.string.pleaseEnterCompanyName))) {
      val msg = resources.getString(R.string.pleaseEnterCompanyName)
      showMessage(msg)
    }
    else if (txtMSName.text.toString().trim().isEmpty()) {
      val msg = resources.getString(R.string.pleaseEnterMembershipNumber)
      showMessage(msg)
    } else if (txtFirstName.text.toString().trim().isEmpty()) {
      val msg = resources.getString(R.string.firtNameMessage)
      showMessage(msg)
    } else if (txtLastName.text.toString().trim().isEmpty()) {
      val msg = resources.getString(R.string.lastNameMessage)
      showMessage(msg)
    } else if (txtPostCode.text.toString().trim().isEmpty()) {
      val msg = resources.getString(R.string.postcode)
      showMessage(msg)
    } else if (txtDOB.text.toString().trim().isEmpty()) {
      val msg = resources.getString(R.string.dobMessage)
      showMessage(msg)
    } else {
      val company_name = txtCompanyName.selectedItem.toString()
      val membershipNumber = txtMSName.text.toString()
      val firstName = txtFirstName.text.toString()
      val lastName = txtLastName.text.toString()
      val postCode = txtPostCode.text.toString()
      val dateOfBirth = txtDOB.text.toString()
      // The id comes from the last onItemSelected call, not from the name, so two companies with
      // the same name still resolve by position.
      presenter.callAddInsurance(selected_id, company_name, membershipNumber, firstName, lastName, postCode, dateOfBirth)
    }
  }

  private fun setUpToolbar() {
    toolbarTitle.text = "Verify Identity"
    toolbar.setNavigationIcon(R.drawable.back)
    toolbar.setNavigationOnClickListener { onBackPressed() }
    activity_main_redtv.visibility = View.GONE
  }

  override fun onAddedInsurance(message: String?) {
    Toast.makeText(this, message!!, Toast.LENGTH_LONG).show()
    finish()

  }

  // Default and maximum are both today, so a future date of birth cannot be picked.
  private fun showDateDialog() {
    val c = Calendar.getInstance()
    val dateDialog = SpinnerDatePickerDialogBuilder()
      .context(this)
      .callback(this)
      .spinnerTheme(R.style.NumberPickerStyle)
      .showTitle(true)
      .showDaySpinner(true)
      .defaultDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
      .maxDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
      .build()
    dateDialog.show()
  }

  lateinit var finalDate: Calendar
  private val formater = SimpleDateFormat("dd MMM,yyyy")
  private var dateValue: String = ""
  private val formater1 = SimpleDateFormat("yyyy-MM-dd")
  override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
    val date = GregorianCalendar(year, monthOfYear, dayOfMonth)
    // monthOfYear is zero-based like Calendar, hence the +1. This string is not zero-padded, so
    // month 0 gives "1", while formater1 writes "01" into the field.
    dateValue = "${date.get(Calendar.YEAR)}-${date.get(Calendar.MONTH) + 1}-${date.get(Calendar.DAY_OF_MONTH)}"
    txtDOB.setText(formater1.format(date.time))
    // Only assigned here, so reading finalDate before any date is picked throws.
    finalDate = date
  }

  var selected_id = 0
  override fun onItemSelected(arg0: AdapterView<*>, arg1: View, position: Int, id: Long) {
    // Position 0 is the prompt and yields id 0. Position 2 yields the second loaded company's id.
    selected_id = company_ids.get(position)
    Log.d("selected", "${selected_id}:" + "${company_ids.get(position)}:" + "${position}")
  }

  // Nothing resets here, so selected_id keeps its last value.
  override fun onNothingSelected(p0: AdapterView<*>?) {

  }
}
