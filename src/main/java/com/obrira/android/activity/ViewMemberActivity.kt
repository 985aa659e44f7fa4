/*
 * Lets the user edit a family member already stored as the PatientModel passed in the intent.
 * onCreate reads that model, addComponent fills the name, gender and birth date fields from it,
 * and the presenter then loads relations, which arrive in onRelationLoad. The picked birth date is
 * kept twice: as a label in spn_dobb and as the year-month-day text in dateValue. Submitting
 * checks the fields and sends them, together with relationId and the model's id, to the presenter,
 * whose onAddedMember reply closes the screen.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.AddMemberContract
import com.obrira.android.model.PatientModel
import com.obrira.android.model.RelationData
import com.obrira.android.presenter.AddMemberPresenter
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import kotlinx.android.synthetic.main.activity_view_member.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class ViewMemberActivity : BaseActivity(), AddMemberContract.AddMemberView, DatePickerDialog.OnDateSetListener {


    private lateinit var presenter: AddMemberPresenter
    private lateinit var model: PatientModel
    /**
     * Null until onRelationLoad runs; the spinner listener uses it to turn a list position into a
     * relation id.
     */
    private var relationArray: ArrayList<RelationData>? = null
    private val   formater : SimpleDateFormat = SimpleDateFormat("dd MMM,yyyy")
    private var dateValue=""
    private val   formater_server : SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Parses the stored birth date, which has a time part; parse throws if model.dob does not
     * match this pattern.
     */
    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")

    /**
     * Starts at -1 and is replaced whenever the relation spinner reports a selection; it becomes
     * null if a selection arrives before relationArray is set.
     */
    private var relationId: Int? = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_member)
        // The model must be read before addComponent, which fills every field from it.
        model = intent.getParcelableExtra<Parcelable>("data") as PatientModel
        addComponent()
        setUpToolbar()
        // Relies on injectView having already set presenter, because reading an unset lateinit
        // throws.
        presenter.callRelationship()
    }


    /**
     * Checks the fields in order: first name, last name, gender, relation. It shows the message
     * for the first one that fails and sends nothing. Only when all four pass does it hand the
     * values to the presenter.
     */
    private fun addMember() {


        val fName = edt_fName.text.toString().trim() //firstName
        val lName = edt_lName.text.toString().trim()
        val gen = spn_gen.selectedItem.toString()
        var date = dateValue

        when {
            TextUtils.isEmpty(fName) -> {
                showMessage(resources.getString(R.string.firtNameMessage))
            }
            TextUtils.isEmpty(lName) -> {
                showMessage(resources.getString(R.string.lastNameMessage))
            }
            gen.equals(getString(R.string.select_gender_check)) -> {
                showMessage(resources.getString(R.string.genderMessage))
            }

            // Also fails when the relation list has not loaded, since the spinner then has no
            // selected item.
            spinner.selectedItem == null || spinner.selectedItem.toString().equals("Select Relation") -> {
                showMessage(resources.getString(R.string.selectRelationMessage))
            }
            else -> {



                presenter.callAddMember(fName,lName,gen,date,relationId,model.id)
            }
        }
    }


    /**
     * Opens a day, month and year picker that starts on today. The earliest date it allows is 16
     * years back and the latest is today.
     */
    private fun showDateDialog() {
        val cal :Calendar = Calendar.getInstance()
        val minCal :Calendar = Calendar.getInstance()
        minCal.add(Calendar.YEAR, -16)

        SpinnerDatePickerDialogBuilder()
                .context(this)
                .callback(this)
            .spinnerTheme(R.style.NumberPickerStyle)

                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE))
                .maxDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE))
            .minDate(minCal.get(Calendar.YEAR), minCal.get(Calendar.MONTH), minCal.get(Calendar.DATE))

                .build()
                .show()



    }

    /**
     * monthOfYear counts from zero, so 2 is stored as 3 in dateValue. The day and month are not
     * zero-padded, so the result looks like "Y-3-7".
     */
    override fun onDateSet(view: com.tsongkha.spinnerdatepicker.DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val myCalendar = GregorianCalendar(year, monthOfYear, dayOfMonth)
        dateValue=myCalendar.get(Calendar.YEAR).toString()+"-"+(myCalendar.get(Calendar.MONTH)+1).toString()+"-"+myCalendar.get(Calendar.DAY_OF_MONTH).toString()
        spn_dobb.text = formater.format(myCalendar.time)


    }

    override fun addComponent() {
        // dateValue set here is overwritten in the branches below.
        if (!model.dob.isNullOrEmpty()) {
            val date1 = inputFormat.parse(model.dob)
            dateValue= formater.format(date1)
        }

        val genderArray = resources.getStringArray(R.array.gender)
        val genderAdapter: ArrayAdapter<String> =
            object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderArray) {
                override fun getCount(): Int {
                    // The last array entry is hidden from the list and kept as the hint.
                    return genderArray.size - 1 // you dont display last item. It is used as hint.
                }
            }
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spn_gen.adapter = genderAdapter
        if (model.gender.equals("Male")) {
            spn_gen.setSelection(0)
        } else if (model.gender.equals("Female")) {
            spn_gen.setSelection(1)
        } else {
            // For any other gender, the selection points at the last array entry, which the
            // adapter hides.
            spn_gen.setSelection((genderArray.size - 1))
        }
        // Without a stored birth date, today is shown and stored. Otherwise the stored date is
        // shown and stored in the same year-month-day form that onDateSet uses.
        if (model.dob.isNullOrEmpty()) {
            val date = Date()
            spn_dobb.setText(formater.format(date))
            var myCalendar: Calendar = Calendar.getInstance()
            myCalendar.setTime(date);
            dateValue=myCalendar.get(Calendar.YEAR).toString()+"-"+(myCalendar.get(Calendar.MONTH)+1).toString()+"-"+myCalendar.get(Calendar.DAY_OF_MONTH).toString()

        } else {
            val date = inputFormat.parse(model.dob)
            spn_dobb.setText(formater.format(date))
            var myCalendar: Calendar = Calendar.getInstance()
            myCalendar.setTime(date);
            dateValue=myCalendar.get(Calendar.YEAR).toString()+"-"+(myCalendar.get(Calendar.MONTH)+1).toString()+"-"+myCalendar.get(Calendar.DAY_OF_MONTH).toString()

        }
        edt_fName.setText(model.firstName)
        edt_lName.setText(model.lastName)
        if (model.gender == "Male") {
            spn_gen.setSelection(0)
        } else if (model.gender == "Female") {
            spn_gen.setSelection(1)
        }


        spn_dobb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                showDateDialog()
            }
        })



        submit.setOnClickListener {
            addMember()
        }



        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // Positions in the spinner match indexes in relationArray, because both come from the
            // same list.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                relationId = relationArray?.get(position)?.id

            }

        }
    }

    override fun injectView() {

        presenter = AddMemberPresenter(this, mPref, gpHelper)
        presenter.attachView(this)

    }

    /**
     * Throws if relationData is null. The spinner selects the first relation whose id matches the
     * model's relationId, and that selection fires the listener that sets relationId.
     */
    override fun onRelationLoad(relationData: ArrayList<RelationData>?) {
        relationArray=relationData
        val relationAdapter: ArrayAdapter<RelationData> =
            ArrayAdapter<RelationData>(this, android.R.layout.simple_spinner_item, relationData!!)
        relationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = relationAdapter
        for (i in 0 until relationData.size) {
            if (relationData.get(i).id==model.relationId)
            {
                spinner.setSelection(i)
                break;
            }
        }
    }

    /**
     * Closes the screen even when message is null.
     */
    override fun onAddedMember(message: String?) {
        if (message != null) {
            showToast(message)
        }
        finish()
    }


    private fun setUpToolbar(){
        toolbarTitle.text = "Edit Family Member"
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        activity_main_redtv.visibility = View.GONE


    }

    /**
     * Detaching tells the presenter this view is gone, so it should not be called back after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        presenter.detachView()
    }


}
