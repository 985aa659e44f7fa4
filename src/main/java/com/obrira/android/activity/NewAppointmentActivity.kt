/*
 * Books an appointment. The user picks a patient, specialty, date, hospital, physician,
 * appointment type and time slot, adds a comment, and the booking goes out through
 * BookAppointmentPresenter. onCreate builds the date formatters, wires the listeners in
 * addComponent, and then asks the presenter for appointment types and specialties; results come
 * back through the set* callbacks, which fill the spinners. Each choice triggers the next lookup:
 * picking a specialty or a date requests hospitals, picking a hospital requests physicians, and
 * picking a physician requests time slots. dateValue and dateValue2 hold the chosen date in two
 * formats that all these requests share.
 */
package com.obrira.android.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.obrira.android.R
import com.obrira.android.adapter.SpecialtiesAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.BookAppointmentContract
import com.obrira.android.home.HomeActivity
import com.obrira.android.model.AppointmentTypeModel
import com.obrira.android.model.DateSlotModel
import com.obrira.android.model.GPModel
import com.obrira.android.model.HospitalModel
import com.obrira.android.model.PatientModel
import com.obrira.android.model.SpecialtiesModel
import com.obrira.android.presenter.BookAppointmentPresenter
import com.obrira.android.utils.CommonUtils
import com.nhaarman.supertooltips.ToolTip
import com.nhaarman.supertooltips.ToolTipView
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import kotlinx.android.synthetic.main.activity_new_appointment.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class NewAppointmentActivity : BaseActivity(), BookAppointmentContract.AppointmentView,
    ToolTipView.OnToolTipViewClickedListener, DatePickerDialog.OnDateSetListener,OnItemClick{


    /**
     * Created and attached in injectView, and it must exist before onCreate calls it or any
     * spinner listener fires.
     */
    private lateinit var presenter: BookAppointmentPresenter
    private var helpIcon: AppCompatImageView? = null
    /**
     * Null means no tooltip is on screen; the help button and onToolTipViewClicked toggle it
     * through this reference.
     */
    private var toolTipV: ToolTipView? = null
    /**
     * Starts as the logged-in user's id (set in addComponent) and is replaced whenever a patient
     * is picked in spnPatientName.
     */
    private var userId: Int = 0
    private lateinit var patientArray: ArrayList<PatientModel>
    private lateinit var appointmentTypeArray: ArrayList<AppointmentTypeModel>
    private lateinit var gpArrayList: ArrayList<GPModel>
    private lateinit var hospitalArrayList: ArrayList<HospitalModel>
    /**
     * -1 until the physician spinner reports a selection; it is sent as the physician id when
     * booking.
     */
    private var gpItd=-1
    /**
     * -1 until a hospital is selected; its string form is sent with the physician-list request.
     */
    private var hospitalItd=-1
    /**
     * -1 until an appointment type is selected; it is passed unchanged to callBookAppointMent.
     */
    private var appointTypeId=-1
    /**
     * Date part of the booking string, with year first. addComponent writes it zero-padded, but
     * onDateSet writes it without padding, so month index 2 and day 5 give a value ending in
     * "-3-5".
     */
    private var dateValue=""
    /**
     * Month/day/year form of the chosen date, used for the hospital, physician and time-slot
     * lookups.
     */
    private var dateValue2=""
    /**
     * An empty value blocks booking with the complete-profile message, so patients without this id
     * cannot be booked.
     */
    private var emiratesId=""
    /**
     * Rebuilt on every showSpecialityDialog call; onClick dismisses whichever instance was built
     * last.
     */
    private lateinit var dialog: MaterialDialog
    /**
     * Used only for the date shown in txtDateTimeValue.
     */
    private lateinit var formater: SimpleDateFormat
    private lateinit var formater1: SimpleDateFormat
    private lateinit var formater2: SimpleDateFormat
    /**
     * Formats the current moment, hours and minutes included, for the time-slot request.
     */
    private lateinit var formater3: SimpleDateFormat
    /**
     * Taken from the launching intent's "data" extra and sent unchanged with the booking.
     */
    lateinit var html_data:String
    /**
     * Set only in onClick. onDateSet checks isInitialized before using it, but the hospital
     * listener reads it directly.
     */
    lateinit var selected_speciality: SpecialtiesModel
    lateinit var specialtiesList: ArrayList<SpecialtiesModel>

    /**
     * Replaces the hospital list. Once the adapter is set, the spinner's selection fires the
     * hospital listener, which chains on to the physician request.
     */
    override fun setHospital(array: ArrayList<HospitalModel>) {
        hospitalArrayList=array
        val arrayAdapter = ArrayAdapter(this,android.R.layout.simple_spinner_item,hospitalArrayList)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnHospital.adapter=arrayAdapter
    }

    /**
     * The tooltip closes itself when tapped, so only the reference is cleared; the next help tap
     * then adds a new one.
     */
    override fun onToolTipViewClicked(toolTipView: ToolTipView?) {
        toolTipV = null
    }

    override fun injectView() {
        // Gives the presenter this view plus the shared preferences and helper; callbacks then
        // come back through the contract methods.
        presenter= BookAppointmentPresenter(this,mPref,gpHelper)
        presenter.attachView(this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so analytics records each return to this screen.
        setScreenAnalytics("BookAppointmentScreen")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_appointment)

        val locale = Locale("en")
        // The formatters must exist before addComponent, which uses them at once to fill in
        // today's date.
        formater = SimpleDateFormat("dd MMM,yyyy")
        formater1 = SimpleDateFormat("yyyy-MM-dd",locale)
        formater2 = SimpleDateFormat("MM/dd/yyyy",locale)
        formater3 = SimpleDateFormat("MM/dd/yyyy hh:mm a",locale)
        addComponent()
        setUpToolbar()
        // Requested only after addComponent has wired the listeners, so the results fill spinners
        // that are already set up.
        presenter.callAppointmentTypeWS()
        presenter.callGetSpecialities()
        try {
            // Logging failures are ignored so they cannot stop the screen from opening.
            callLog("IN","NewAppointmentView")
        }catch (e:Exception){

        }

    }


    override fun addComponent() {

        // Today is the default date, kept in all three forms so booking works even if the date
        // dialog is never opened.
        txtDateTimeValue.text = formater.format(Date())
        dateValue=formater1.format(Date())
        dateValue2=formater2.format(Date())


        spnGpName.onItemSelectedListener=object :
            android.widget.AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: android.widget.AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Looks up the chosen physician's id and asks for that physician's slots on the
                // chosen date, passing the current time as well.
                gpItd=gpArrayList[position].id
                presenter.callGetDateSlotWS(gpItd.toString(),dateValue2,formater3.format(Date()))
            }

        }

        spnHospital.onItemSelectedListener=object :
            android.widget.AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: android.widget.AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                hospitalItd=hospitalArrayList[position].id
                // Needs a specialty to have been chosen, since selected_speciality is lateinit and
                // read without a check here.
                presenter.callGetGPListWS(hospitalItd.toString(),dateValue2,selected_speciality.id.toString())
            }

        }


        try {
            // If the extra cannot be assigned, the code falls back to an empty string so the
            // booking call still has a value.
            html_data=intent.getStringExtra("data")
        }catch (e:Exception){
            html_data=""
        }

        try {
            edtComment.setText(intent.getStringExtra("reason").toString())
        }catch (e:Exception){

        }

        spnAppointmentValue.onItemSelectedListener=object : android.widget.AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: android.widget.AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                appointTypeId=appointmentTypeArray[position].id
            }

        }

        spnPatientName.onItemSelectedListener=object : android.widget.AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: android.widget.AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                userId=patientArray[position].id
                Log.d("dev",patientArray[position].emiratesId+" s")
                try {
                    // The !! throws on a null id, and the catch turns that into an empty string,
                    // which later blocks booking.
                    emiratesId=patientArray[position].emiratesId!!
                }catch (e:Exception){
                    emiratesId=""
                }
            }

        }
        // Selection is ignored here; the submit handler reads the current slot straight from the
        // spinner.
        spnTimeSlot.onItemSelectedListener=object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
            }
        }

        // Defaults to the logged-in user until setPatientAdapter preselects a patient.
        userId=mPref.id
        emiratesId=mPref.emiratesId

        txtDateTimeValue.setOnClickListener {showDateDialog()}
        btnBookAppointment.setOnClickListener {
            // Checks run in order and only the first failing one shows its message. A spinner with
            // no adapter yet throws here, and the catch shows the generic message.
            try {
                if(spnGpName.adapter.isEmpty){
                    showMessage(resources.getString(R.string.selectGPMessage))
                }else if(spnAppointmentValue.adapter.isEmpty)
                    showMessage(resources.getString(R.string.selectAppointmentTypeMessage))

                else if(txtDateTimeValue.text.toString().isEmpty())
                    showMessage(resources.getString(R.string.selectDateMessage))

                else if(edtComment.text.toString().trim().isEmpty())
                    showMessage(resources.getString(R.string.commentMessage))

                // "No time" is the placeholder slot added when no slots are available
                else if(spnTimeSlot.getItemAtPosition(spnTimeSlot.selectedItemPosition)
                        .toString()=="No time")
                    showMessage(resources.getString(R.string.rightNowNoTimeSlotAvailable))
                else if(emiratesId == "")
                    showMessage(resources.getString(R.string.complete_child_profile_msg))
                else
                {
                    // The first argument joins the date and the selected slot's text with a space,
                    // e.g. the date followed by " " and the slot label.
                    presenter.callBookAppointMent(
                        dateValue+" "+spnTimeSlot.getItemAtPosition(spnTimeSlot.selectedItemPosition),
                        userId,
                        edtComment.text.toString().trim(),
                        gpItd,
                        appointTypeId,
                        html_data
                    )

                }
            }catch (e:Exception){
                showMessage("Unable to book. Logout and login again")
            }

        }

        txtSpeciality.setOnClickListener{showSpecialityDialog()}



    }
    /**
     * Both the default and the minimum date are today, so past dates cannot be chosen.
     */
    private fun showDateDialog() {
        val cal = Calendar.getInstance()
        SpinnerDatePickerDialogBuilder()
            .context(this)
            .callback(this)
            .spinnerTheme(R.style.NumberPickerStyle)
              .showTitle(true)
            .showDaySpinner(true)
            .defaultDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
           .minDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
            .build()
            .show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear is zero-based, so 1 is added when building both strings: index 2 becomes
        // month 3.
        val calender=GregorianCalendar(year,monthOfYear,dayOfMonth)
        dateValue=calender.get(Calendar.YEAR).toString()+
                "-"+(calender.get(Calendar.MONTH)+1)+"-"+calender.get(Calendar.DAY_OF_MONTH)
        dateValue2=(calender.get(Calendar.MONTH)+1).toString()+
                "/"+calender.get(Calendar.DAY_OF_MONTH)+"/"+calender.get(Calendar.YEAR)
        txtDateTimeValue.text = formater.format(calender.time)
        // Hospitals are fetched again for the new date only once a specialty is known; otherwise
        // the specialty choice triggers the fetch later.
        if (::selected_speciality.isInitialized)
            presenter.callHospitalList(dateValue2,selected_speciality.id.toString())
    }

    private fun setUpToolbar() {
        toolbarTitle.text = getString(R.string.toolbar_new_appointment)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Help is toggled by tapping lin_help: the first tap adds the tooltip, and a second tap
        // removes it and clears the reference.
        helpIcon = toolbar.findViewById<View>(R.id.helpicon) as AppCompatImageView
        (toolbar.findViewById<View>(R.id.lin_help) as LinearLayout).setOnClickListener {
            if (toolTipV == null) {
                addToolTipView()

            } else {
                toolTipV?.remove()
                toolTipV = null

            }

        }

    }

    private fun addToolTipView() {

        // Inflated without a parent; the tooltip library hosts the view as its content, in black
        // with a shadow.
        val layout = LayoutInflater.from(this).inflate(R.layout.tooltip_textview, null)
        val toolTip = ToolTip()
            .withContentView(layout)
            .withColor(Color.BLACK)
            .withShadow()

        layout.findViewById<AppCompatTextView>(R.id.tooltip_text).text =
            "Select Appointment type (select Physician, patient, appointment type etc.…) and then select suitable date and time and also add your symptom/s or comments in the comment box. "

    }

    /**
     * Called by the presenter after a successful booking.
     */
    override fun onBookedAppointment(message: String) {
        showToast(message)
        val i = Intent(this, HomeActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes this screen and everything under it, so Back
        // cannot return to the finished booking.
        i.flags=Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(i)
    }


    override fun setPatientAdapter(arrayList: ArrayList<PatientModel>) {
        // Keeps the list the presenter passed in and appends the logged-in user to it.
        patientArray=arrayList
        // the logged-in user is appended last and preselected
        patientArray.add(PatientModel(mPref.id,0,0,
            mPref.firstName,mPref.lastName,mPref.gender,
            false,"","","",
            mPref.emiratesId))
        val arrayAdapter=ArrayAdapter(this,android.R.layout.simple_spinner_item,patientArray)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnPatientName.adapter=arrayAdapter
        // Selecting the last entry preselects the user, and the patient listener then sets userId
        // and emiratesId.
        spnPatientName.setSelection(patientArray.size-1)
    }

    override fun setAppointmentTypeAdapter(arrayList: ArrayList<AppointmentTypeModel>) {
        appointmentTypeArray=arrayList
        val arrayAdapter=ArrayAdapter(this,android.R.layout.simple_spinner_item,appointmentTypeArray)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnAppointmentValue.adapter=arrayAdapter
    }

    override fun setGPAdapter(arrayList: ArrayList<GPModel>) {
        gpArrayList=arrayList
        val arrayAdapter=ArrayAdapter(this,android.R.layout.simple_spinner_item,gpArrayList)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnGpName.adapter=arrayAdapter
    }

    /**
     * Makes the slot spinner visible once a physician's slots arrive.
     */
    override fun setDateSlot(arrayList: ArrayList<DateSlotModel>) {
        spnTimeSlot.visibility=View.VISIBLE
        if(arrayList.isEmpty()){
            // A -1 "No time" entry keeps the spinner non-empty and is what the submit check looks
            // for.
            arrayList.add(DateSlotModel(-1,"No time"))
        }
        val arrayAdapter=ArrayAdapter(this,android.R.layout.simple_spinner_item,arrayList)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnTimeSlot.adapter=arrayAdapter
    }


    override fun onPause() {
        super.onPause()
        try {
            // Pairs with the "IN" log in onCreate; failures are ignored here too.
            callLog("OUT","NewAppointmentView")
        }catch (e:Exception){
        }
    }

    override fun setSpecialities(array: ArrayList<SpecialtiesModel>) {
        // Until this has run, showSpecialityDialog returns without opening anything.
        specialtiesList=array
    }
    /**
     * Builds a new dialog each time, with a transparent window background. Text typed in the
     * search box filters the adapter, and tapping an item comes back through onClick.
     */
    fun showSpecialityDialog() {
        if (!::specialtiesList.isInitialized) return

        val context: Context = this
        dialog = MaterialDialog(context).customView(R.layout.dialog_select_speciality, null, true)
        // The !! assumes the dialog already has a window, as it does once it is constructed here.
        dialog.window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(context, android.R.color.transparent))

        val customView = dialog.getCustomView()!!
        val rvSpeciality = customView.findViewById<RecyclerView>(R.id.rvSpeciality)
        val edtSearch = customView.findViewById<EditText>(R.id.editSearch)
        val cancel = customView.findViewById<AppCompatTextView>(R.id.cancel)

        val adapter =
            SpecialtiesAdapter(context, specialtiesList,this as OnItemClick)
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                adapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

        rvSpeciality.layoutManager=LinearLayoutManager(context)
        rvSpeciality.adapter=adapter

        cancel.setOnClickListener {
            // Hides the keyboard left open by the search box before dismissing.
            CommonUtils.hideSoftKeyboard(this)
            dialog.dismiss()
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Records the chosen specialty, shows its name, asks for hospitals on the current dateValue2,
     * and then closes the dialog built in showSpecialityDialog.
     */
    override fun onClick(value: SpecialtiesModel) {
        selected_speciality=value
        txtSpeciality.text=selected_speciality.name.toString()
        presenter.callHospitalList(dateValue2,selected_speciality.id.toString())
        dialog.dismiss()
    }

}
