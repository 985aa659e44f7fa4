/*
 * Lets the user build a medical report from gallery images, a report type and a comment, then
 * hands all three to AddMedicalReportPresenter. Images come back from ImagePicker through
 * onActivityResult and are kept as the returned Intents in list. The grid adapter shares that
 * list, so appending and notifying is enough to show a new image. Report types arrive in
 * onTypesGet and fill the spinner, whose selection sets selected_id. Submit only reaches the
 * presenter once an image, a type and a comment exist, and onAdded closes the screen.
 */
package com.obrira.android.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager

import com.github.dhaval2404.imagepicker.ImagePicker
import com.obrira.android.R
import com.obrira.android.adapter.MedicalReportsImagesAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.AddMedicalReportContract
import com.obrira.android.model.MedicalReportsTypeModel
import com.obrira.android.presenter.AddMedicalReportPresenter

import kotlinx.android.synthetic.main.activity_add_medical_report.*

import java.util.ArrayList

class AddMedicalReport : BaseActivity(), AddMedicalReportContract.AddMemberView {
    lateinit var presenter: AddMedicalReportPresenter
    lateinit var adapter: MedicalReportsImagesAdapter
    /**
     * The same instance is given to MedicalReportsImagesAdapter in addComponent and to the
     * presenter on submit, so it must not be reassigned after addComponent or the grid would stop
     * reflecting it.
     */
    lateinit var list: ArrayList<Intent>
    /**
     * -1 means no report type is chosen; it is also the id of the "Select Report" placeholder, so
     * picking the placeholder keeps submit blocked.
     */
    var selected_id = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_medical_report)
        addComponent()
    }

    override fun injectView() {
        presenter = AddMedicalReportPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    private fun setUpToolbar() {
        toolbarTitle.text = "Add Medical Report"
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        activity_main_redtv.visibility = View.GONE
        // Types are requested here, so presenter must already be set by injectView before
        // addComponent runs.
        presenter.callGetTypes()
    }

    override fun addComponent() {
        setUpToolbar()
        list = ArrayList()
        adapter = MedicalReportsImagesAdapter(this, list)
        rv.layoutManager = GridLayoutManager(this, 2)
        rv.adapter = adapter
        rv.isNestedScrollingEnabled = false
        add_image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picked image is not returned here; it is delivered to onActivityResult.
                ImagePicker.with(this@AddMedicalReport)
                    .crop()
                    .galleryOnly()
                    .compress(1024)
                    .start();
            }

        })
        submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks run in this order and only the first failing one shows a toast; an empty
                // comment counts as missing, but one made only of spaces passes.
                if (list.size == 0) {
                    Toast.makeText(this@AddMedicalReport, "Please add report image", Toast.LENGTH_LONG)
                        .show()
                } else if (selected_id == -1) {
                    Toast.makeText(this@AddMedicalReport, "Please select report type", Toast.LENGTH_LONG)
                        .show()
                } else if (comments.text.toString() == "") {
                    Toast.makeText(this@AddMedicalReport, "Please enter comments", Toast.LENGTH_LONG)
                        .show()

                } else {
                    presenter.callAddMedocalReport(
                        selected_id.toString(),
                        comments.text.toString(),
                        list
                    )
                }
            }

        })


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // requestCode is not checked, so any successful result delivered to this activity is
        // treated as a picked image and appended.
        if (resultCode == Activity.RESULT_OK) {
            list.add(data!!)
            adapter.notifyDataSetChanged()


        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onTypesGet(list: ArrayList<MedicalReportsTypeModel>) {

        // The placeholder goes last so real types keep their positions; with 3 types the list has
        // 4 entries, getCount reports 3, and setSelection below points at index 3, the
        // placeholder.
        list.add(MedicalReportsTypeModel(-1, "Select Report"));
        val dataAdapter1 = object : ArrayAdapter<MedicalReportsTypeModel>(
            this,
            android.R.layout.simple_spinner_item,
            list
        ) {
            override fun getCount(): Int {
                // hide the trailing "Select Report" placeholder from the dropdown
                return list.size - 1
            }
        }
        spn_report.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // Reads the spinner's selected item instead of indexing list by position, and
                // keeps only its id.
                val selectedBankConfig = parent.selectedItem as MedicalReportsTypeModel
                selected_id = selectedBankConfig.id
            }
        }
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spn_report.adapter = dataAdapter1
        spn_report.setSelection(list.size - 1)

    }

    override fun onAdded(message: String?) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        // Closes the screen on every success callback, after showing the presenter's message.
        finish()
    }
}
