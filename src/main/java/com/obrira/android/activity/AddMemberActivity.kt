/*
 * Collects a new member's first and last name, gender, date of birth and relationship, checks
 * them, and passes them to AddMemberPresenter.callAddMember. Gender comes from a string array and
 * relationships from the presenter via onRelationLoad. Both spinners end in a placeholder that
 * getCount hides and that starts out selected, so an untouched spinner fails validation. The birth
 * date is kept twice: as readable text in spn_dobb and as a year-month-day string in dateValue,
 * which is what gets sent.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.AddMemberContract
import com.obrira.android.model.RelationData
import com.obrira.android.presenter.AddMemberPresenter
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder

import kotlinx.android.synthetic.main.activity_add_member.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class AddMemberActivity : BaseActivity(), AddMemberContract.AddMemberView,
    com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener {
    /**
     * This is the same list instance the relation adapter uses, including the appended
     * placeholder, so a spinner position indexes it directly.
     */
    private var relationArray: ArrayList<RelationData>? = null
    /**
     * Year-month-day string sent as the date of birth; it starts as today and is overwritten by
     * onDateSet.
     */
    private var dateValue = ""
    /**
     * formater1 produces the stored value, and formater produces the text shown in spn_dobb.
     */
    private val formater1 = SimpleDateFormat("yyyy-MM-dd")
    private val formater = SimpleDateFormat("dd MMM,yyyy")
    override fun injectView() {
        presenter = AddMemberPresenter(
            this,
            mPref,
            gpHelper
        );
        presenter.attachView(this);
    }

    /**
     * Id of the chosen relationship; it is -1 before any selection and also when the placeholder
     * is chosen, since the placeholder is built with id -1.
     */
    private var relationId: Int? = -1


    private lateinit var presenter: AddMemberPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_member)
        addComponent()
        setUpToolbar()
        // Relations load after addComponent has already installed the spinner's selection
        // listener, so selections made through the adapter set in onRelationLoad reach that
        // listener.
        presenter.callRelationship()

    }

    override fun addComponent() {

        val stringArray = resources.getStringArray(R.array.gender)
        val dataAdapter = object : ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item,
            stringArray
        ) {
            override fun getCount(): Int {
                // hide the trailing placeholder entry from the dropdown
                return stringArray.size - 1
            }
        }
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spn_gen.adapter = dataAdapter
        // The last entry of R.array.gender is the placeholder, the text of select_gender_check that
        // addMember compares against.
        spn_gen.setSelection(stringArray.size - 1)
        spn_dobb.text = formater.format(Date())
        dateValue = formater1.format(Date())
        spn_dobb.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDateDialog()
            }

        })
        submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                addMember()
            }

        })
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Null-safe: a selection event before relationArray is set leaves relationId null
                // rather than throwing.
                relationId = relationArray?.get(position)?.id
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

        }
    }

    private fun setUpToolbar() {
        toolbarTitle.text = getString(R.string.ADD_MEMBER)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        activity_main_redtv.visibility = View.GONE
    }

    private fun addMember() {
        var fName = edt_fName.text.toString().trim()
        var lName = edt_lName.text.toString().trim()
        var gender = spn_gen.selectedItem.toString()
        // Sends the stored year-month-day form, not the text shown in spn_dobb.
        var dob = dateValue

        if (fName.length == 0) {
            showMessage(resources.getString(R.string.firtNameMessage));
        } else if (lName.length == 0) {
            showMessage(resources.getString(R.string.lastNameMessage));
        } else if (gender == getString(R.string.select_gender_check)) {
            showMessage(resources.getString(R.string.genderMessage));
        } else if (spinner.selectedItem == null || spinner.selectedItem.toString() == getString(R.string.select_relation)) {
            showMessage(resources.getString(R.string.selectRelationMessage));
        } else {
            presenter.callAddMember(fName, lName, gender, dob, relationId, -1);
        }
    }

    private fun showDateDialog() {


        val calendar = Calendar.getInstance()

        var calendar8: Calendar = Calendar.getInstance();
        // Lower bound for the picker is the same day and month sixteen years back, so only dates
        // from the last sixteen years up to today can be chosen.
        calendar8.add(Calendar.YEAR, -16);

        val mYear = calendar.get(Calendar.YEAR);
        val mMonth = calendar.get(Calendar.MONTH);
        val mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Today is both the initial and the latest allowed date; the chosen date comes back
        // through onDateSet because this activity is the callback.
        val spinnerDatePickerDialogBuilder = SpinnerDatePickerDialogBuilder()
            .context(this)
            .callback(this)
            .spinnerTheme(R.style.NumberPickerStyle)
            .showTitle(true)
            .showDaySpinner(true)
            .defaultDate(mYear, mMonth, mDay)
            .maxDate(mYear, mMonth, mDay)
            .minDate(calendar8.get(Calendar.YEAR), calendar8.get(Calendar.MONTH), calendar8.get(Calendar.DAY_OF_MONTH))

        spinnerDatePickerDialogBuilder.build().show()

    }

    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        var calendar8 = GregorianCalendar(year, monthOfYear, dayOfMonth);
        // monthOfYear is zero-based, hence the +1, and the parts are not zero-padded: monthOfYear
        // 2 with dayOfMonth 5 ends in "-3-5", where formater1 would give "-03-05".
        dateValue =
            calendar8.get(Calendar.YEAR).toString() + "-" + (calendar8.get(Calendar.MONTH) + 1).toString() + "-" + calendar8.get(
                Calendar.DAY_OF_MONTH
            ).toString()
        spn_dobb.text = formater.format(calendar8.time)
    }

    override fun onRelationLoad(relationData: ArrayList<RelationData>?) {
        this.relationArray = relationData;
        // The placeholder goes last so real relations keep their positions for relationId; with 4
        // relations getCount is 4 and setSelection points at index 4, the placeholder.
        relationData?.add(RelationData(-1, getString(R.string.select_relation)));
        val dataAdapter = object : ArrayAdapter<RelationData>(
            this,
            android.R.layout.simple_spinner_item,
            relationData!!
        ) {
            override fun getCount(): Int {
                // hide the trailing "select relation" placeholder from the dropdown
                return relationData?.size?.minus(1)!!
            }
        }
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = dataAdapter
        spinner.setSelection(relationData!!.size - 1)
    }

    override fun onAddedMember(message: String?) {
        message?.let {
            showToast(it)
        }
        // Finishes even when message is null.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any progress indicator left from a pending request is hidden before the view is
        // detached.
        hideProgress();
        presenter.detachView();
    }

}
