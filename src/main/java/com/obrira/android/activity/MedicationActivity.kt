/*
 * Shows the user's medication list and lets them add or edit entries through a dialog whose name
 * field opens a second, searchable dialog. The presenter fetches data and calls back into this
 * activity: the saved list arrives in setMedicationAdapter and name search results arrive in
 * onLoadMedicationName. The two dialogs share state through fields: the edit dialog stores its
 * name view in autocompleteView, and the search dialog fills listView and medications and writes
 * the picked name back into that view. The presenter must be created in injectView before onCreate
 * asks it for the list.
 */
package com.obrira.android.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.obrira.android.R
import com.obrira.android.adapter.MedicationAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.MedicationContract
import com.obrira.android.model.MedicationModel
import com.obrira.android.model.MedicationNameData
import com.obrira.android.presenter.MedicationPresenter
import com.obrira.android.utils.CommonUtils
import com.nhaarman.supertooltips.ToolTip
import com.nhaarman.supertooltips.ToolTipView
import kotlinx.android.synthetic.main.activity_medications.*

class MedicationActivity : BaseActivity(), MedicationContract.MedicationView,
    ToolTipView.OnToolTipViewClickedListener {

    // Set only when a non-empty list arrives, so it is never assigned if every load comes back
    // empty.
    private lateinit var medicationArray: ArrayList<MedicationModel>

    // Latest name search results, in the same order as adapter1, so a ListView position indexes
    // straight into this list.
    private lateinit var medications: ArrayList<MedicationNameData>
    // Reset to -1 each time the search dialog opens and set to the picked result's id.
    private var selectedId = -1
    private lateinit var adapter1: ArrayAdapter<MedicationNameData>
    private lateinit var adapter: MedicationAdapter
    lateinit var presenter: MedicationPresenter
    private lateinit var listView: ListView
    // Assigned by the edit dialog; the search dialog writes its pick here, so it is only valid
    // once an edit dialog has been built.
    private lateinit var autocompleteView: AppCompatTextView
    // Null means no tooltip is showing; the help button uses this to toggle.
    private var toolTipV: ToolTipView? = null
    private lateinit var helpIcon: AppCompatImageView

    // The presenter is built from mPref and gpHelper and attached to this view before anything
    // calls it.
    override fun injectView() {
        presenter = MedicationPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medications)
        addComponent()
        // The list is requested only after the views and click listeners are set up, because the
        // reply updates recyclerView.
        presenter.callMedicationWS()
    }

    override fun onResume() {
        super.onResume()
        setScreenAnalytics("MedicationsScreen")
    }

    override fun addComponent() {
        setUpToolbar()
        recyclerView.setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(this)

        recyclerView.layoutManager = mLayoutManager
        recyclerView.isNestedScrollingEnabled


        txtAddNewMedication.setOnClickListener {
            showAddNewMedicationDialog(MedicationModel())
        }

    }

    // A non-empty list builds a new adapter, shows recyclerView and vw_1 and hides vw_2. An empty
    // list hides recyclerView and vw_1 and shows vw_2, and leaves the old adapter in place.
    override fun setMedicationAdapter(arrayList: ArrayList<MedicationModel>) {
        if (!arrayList.isEmpty()) {
            this.medicationArray = arrayList
            adapter = MedicationAdapter(this, arrayList)
            recyclerView.adapter = adapter
            recyclerView.visibility = View.VISIBLE
            hideEmptyView()
            vw_1.visibility = View.VISIBLE
            vw_2.visibility = View.GONE
        } else {
            recyclerView.visibility = View.GONE
            vw_1.visibility = View.GONE
            vw_2.visibility = View.VISIBLE
        }

    }

    // Writes to listView, which only the search dialog assigns, so results must arrive after that
    // dialog has opened. An empty result hides the list instead of showing an empty adapter.
    override fun onLoadMedicationName(medicationData: ArrayList<MedicationNameData>) {
        this.medications = medicationData

        if (!medicationData.isEmpty()) {
            listView.visibility = View.VISIBLE
            adapter1 = ArrayAdapter(
                this,
                R.layout.row_item_surgery_search, R.id.product_name,
                medicationData
            )
            listView.adapter = adapter1
        } else {
            listView.visibility = View.GONE
        }

    }
    // The position is not used; the whole list is fetched again so the screen matches the server
    // after a delete.
    override fun onDeleteMedication(position: Int, message: String?) {
        message?.let { showMessage(it) }
        presenter.callMedicationWS()
    }


    private fun setUpToolbar() {
        toolbarTitle.text = getString(R.string.toolbar_medications)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Kept as the anchor view the tooltip points at.
        helpIcon = toolbar.findViewById<View>(R.id.help) as AppCompatImageView
        (toolbar.findViewById<View>(R.id.lin_help) as LinearLayout).setOnClickListener {
            // The first tap shows the tooltip, and a second tap removes it and clears the
            // reference.
            if (toolTipV == null)
                addToolTipView()
            else {
                toolTipV?.let { it1 -> it1.remove() }
                toolTipV = null
            }

        }
    }

    private fun addToolTipView() {
        val myView =
            LayoutInflater.from(this).inflate(R.layout.tooltip_textview, null)
        val myToolTip = ToolTip()
            .withContentView(myView)
            .withColor(Color.BLACK)
            .withShadow()
        // Help text goes into the inflated layout before the tooltip is shown.
        val tv = myToolTip.contentView.findViewById<View>(R.id.tooltip_text) as AppCompatTextView
        tv.text = getString(R.string.medication_help)
        toolTipV = activity_main_tooltipRelativeLayout.showToolTipForView(
            myToolTip,
            helpIcon
        )
        // Lets a tap on the tooltip clear toolTipV, so the next help tap creates a new one.
        toolTipV?.setOnToolTipViewClickedListener(this@MedicationActivity)
    }

    // An id of -1 opens the dialog in add mode with empty fields. Any other id pre-fills the name
    // and dosage and switches the title and button to update.
    fun showAddNewMedicationDialog(model: MedicationModel) {

        val dialog = MaterialDialog(this)
            .customView(
                R.layout.dialog_add_new_medication,
                scrollable = true
            )
        // The transparent window background lets the custom layout's own shape show; the !! throws
        // if the dialog has no window.
        dialog.window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(
                this,
                android.R.color.transparent
            )
        )
        val customView = dialog.getCustomView()
        autocompleteView = customView?.findViewById<View>(R.id.edtMedicationName) as AppCompatTextView
        val edtDosage = customView.findViewById<View>(R.id.edtDosage) as AppCompatEditText
        val medicationTitle = customView.findViewById<View>(R.id.txtTitle) as AppCompatTextView
        val bt_update = customView.findViewById<View>(R.id.txtUpdate) as AppCompatButton
        val img_remove_list_item = customView.findViewById<View>(R.id.img_remove_list_item) as AppCompatImageView

        if (model.id != -1) {
            autocompleteView.text = model.medicationName.toString().trim()
            edtDosage.setText(model.dosage.toString().trim())
            // Puts the cursor at the end of the pre-filled dosage.
            edtDosage.setSelection(edtDosage.text.toString().length)
            bt_update.text = getString(R.string.update)
            medicationTitle.text = getString(R.string.update_medication)
        } else {
            bt_update.text = getString(R.string.add)
        }
        // The name is chosen through the search dialog rather than typed here; each tap opens a
        // fresh one.
        autocompleteView.setOnClickListener {
            showAddNewMedicationDialog()
        }
        img_remove_list_item.setOnClickListener {
            CommonUtils.hideSoftKeyboard(this)
            dialog.dismiss()
        }
        bt_update.setOnClickListener {
            CommonUtils.hideSoftKeyboard(this)
            // The name is checked before the dosage, and only the first failing check shows a
            // message, with the dialog left open.
            if (autocompleteView.text.toString() == "") {
                showMessage(resources.getString(R.string.medicationNameMessage))
            } else if (edtDosage.text.toString().trim().isEmpty()) {
                showMessage(resources.getString(R.string.dosageMessage))
            } else {
                // The dialog closes before the request is sent, so a failed save has to be
                // reported by the presenter.
                dialog.dismiss()
                // A new entry is sent with id 0 and flag false, while an edit sends model.id with
                // flag true. Both send trimmed text and an empty fourth argument.
                if (model.id == -1) {

                    presenter.callAddOrUpdateMedicationWS(

                        0,
                        autocompleteView.text.toString().trim(),
                        edtDosage.text.toString().trim(),
                        "",
                        false
                    )
                } else {

                    presenter.callAddOrUpdateMedicationWS(

                        model.id,
                        autocompleteView.text.toString().trim(),
                        edtDosage.text.toString().trim(),
                        "",
                        true
                    )
                }


            }

        }
        // Guards against showing the same dialog twice.
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    // Opens the name search dialog. Each keystroke queries the presenter, and picking a row copies
    // the name into the edit dialog's autocompleteView and closes this dialog.
    private fun showAddNewMedicationDialog() {
        selectedId = -1

        val dialog = MaterialDialog(this)
            .customView(
                R.layout.dialog_add_medication,
                scrollable = true
            )
        dialog.window!!.setBackgroundDrawable(
            ContextCompat.getDrawable(
                this,
                android.R.color.transparent
            )
        )
        val customView = dialog.getCustomView()
        val edtMedicationName = customView?.findViewById<View>(R.id.edtMedicationName) as AppCompatEditText
        val imgRemoveListItem =
            customView.findViewById<View>(R.id.img_remove_list_item) as AppCompatImageView
        // Reassigned on every open, so onLoadMedicationName always fills the list in the newest
        // search dialog.
        listView = customView.findViewById<View>(R.id.lv) as ListView
        // Index i is used both on the adapter and on medications. For example, tapping row 2
        // copies getItem(2)'s text and medications[2].id, which match because adapter1 wraps that
        // same list.
        listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            autocompleteView.text = listView.getAdapter().getItem(i).toString()
            selectedId = medications[i].id
            edtMedicationName.setText(listView.getAdapter().getItem(i).toString())
            dialog.dismiss()
        }

        imgRemoveListItem.setOnClickListener {
            CommonUtils.hideSoftKeyboard(this)
            dialog.dismiss()
        }

        edtMedicationName.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every change, including when the text becomes empty; the presenter
                // receives the whole current text each time.
                presenter.callMedicationNames(s.toString())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    override fun onToolTipViewClicked(toolTipView: ToolTipView?) {
        // The tooltip was tapped, so the reference is dropped and the next help tap creates a new
        // one.
        toolTipV = null
    }
}

// Intentionally empty extension on RecyclerView.
fun RecyclerView.isNestedScrollingEnabled() {
}
