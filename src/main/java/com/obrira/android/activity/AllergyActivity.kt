/*
 * Shows the user's allergy list and lets them add or edit an entry through a dialog, with every
 * server call going through AllergyPresenter. addComponent asks the presenter for the list, which
 * comes back through onAllergyLoad into the RecyclerView. The add link asks for the global allergy
 * list, which comes back through onGlobalAllergyLoad and opens either the add or the edit dialog.
 * Both dialogs read allergyListData, the list kept from that callback, and send the choice through
 * callAddOrUpdateAllergyWS, passing 0 from the add dialog and 2 from the edit dialog. A delete
 * result reloads the list, and the toolbar help area toggles a tooltip.
 */
package com.obrira.android.activity

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.getCustomView
import com.afollestad.materialdialogs.customview.customView
import com.obrira.android.R
import com.obrira.android.adapter.AllergyAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.AllergyContract
import com.obrira.android.model.AllergyData
import com.obrira.android.presenter.AllergyPresenter
import com.obrira.android.utils.CommonUtils
import com.nhaarman.supertooltips.ToolTip
import com.nhaarman.supertooltips.ToolTipView
import kotlinx.android.synthetic.main.activity_allergy.*

class AllergyActivity : BaseActivity(), AllergyContract.AllergyView,
    ToolTipView.OnToolTipViewClickedListener {

    // Assigned only in injectView; because it is lateinit, injectView must run before addComponent
    // or onDestroy reach it, or the access throws.
    lateinit var presenter: AllergyPresenter

    private lateinit var adapter: AllergyAdapter
    // Backing list handed to AllergyAdapter; onAllergyLoad refills this same object rather than
    // replacing the reference.
    private val allergyDataList: ArrayList<AllergyData> = ArrayList()

    private lateinit var helpIcon: AppCompatImageView
    private var dialog: MaterialDialog? = null
    private var spinnerAdapter: ArrayAdapter<AllergyData>? = null
    // Set from either dialog's spinner listener to the id of the item last picked.
    private var selectedId: Int = -1
    // The list object delivered by the latest onGlobalAllergyLoad; on the add path it ends with
    // the appended hint entry, on the edit path it does not.
    private lateinit var allergyListData: ArrayList<AllergyData>

    override fun injectView() {
        // Builds the presenter from the shared preferences and gpHelper, then attaches this
        // activity as its view so callbacks such as onAllergyLoad reach it.
        presenter = AllergyPresenter(this, mPref, gpHelper)
        presenter?.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_allergy)
        addComponent()
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen name on every resume, not only on first creation.
        setScreenAnalytics("AllergiesScreen")

    }

    override fun addComponent() {
        setUpToolbar()

        // Item changes do not alter the RecyclerView's own size, which lets it skip relayout of
        // itself on adapter updates.
        recyclerView.setHasFixedSize(true)
        var layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager

        recyclerView.isNestedScrollingEnabled
        presenter?.callAllergyWS()

        // An empty AllergyData with 0 asks the presenter for the global list in add mode, which
        // later opens the add dialog.
        txtAddAllergy.setOnClickListener {
            presenter?.callGlobalAllergyWS(AllergyData(), 0)
        }
    }

    // isEdit 1 opens the edit dialog for model; any other value appends a hint entry and opens the
    // add dialog.
    override fun onGlobalAllergyLoad(allergyData: ArrayList<AllergyData>, isEdit: Int, model: AllergyData) {
        this.allergyListData = allergyData
        if (isEdit == 1) {
            showEditMedicationDialog(model)
        } else {
            // The hint goes last so the add dialog can hide it from the drop-down by reporting one
            // item fewer, yet still select it as the starting value.
            allergyData.add(AllergyData(-1, getString(R.string.allergy_select), "", isOther = false))
            showAddNewMedicationDialog()
        }
    }

    override fun onAllergyLoad(allergyData: ArrayList<AllergyData>) {
        // On an empty result the previous items are cleared from the shown list, and the divider
        // is hidden.
        if (!allergyData.isEmpty()) {
            allergyDataList.apply {
                clear()
                addAll(allergyData)
                // A new adapter is built on each non-empty load, so the whole list is rebound
                // rather than diffed.
                adapter = AllergyAdapter(this@AllergyActivity,
                    allergyDataList)
                recyclerView?.adapter = adapter
                hideEmptyView()
                vw_1.visibility = View.VISIBLE
            }
        } else {
            allergyDataList.clear()
            if (::adapter.isInitialized) adapter.notifyDataSetChanged()
            vw_1.visibility = View.GONE
        }
    }

    fun showAddNewMedicationDialog() {

        // Add dialog: the spinner offers the global list, and a checkbox switches to typing a
        // free-text name.
        dialog = MaterialDialog(this).customView(R.layout.dialog_add_allergy, scrollable = true, noVerticalPadding = false)
        // Transparent window background so only the custom layout's own background is visible.
        dialog!!.window!!.setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.color.transparent))
        val view = dialog!!.getCustomView()
        val spinner = view?.findViewById<View>(R.id.spinnerAllergy) as AppCompatSpinner
        val edtOtherAllergy = view?.findViewById<View>(R.id.edtOtherAllergy) as AppCompatEditText
        val cbIfOther = view?.findViewById<View>(R.id.cbIfOther) as AppCompatCheckBox
        val imgRemoveListItem = view?.findViewById<View>(R.id.img_remove_list_item) as AppCompatImageView
        val txtUpdate = view?.findViewById<View>(R.id.txtUpdate) as AppCompatButton

        cbIfOther.setOnCheckedChangeListener { _, b ->
            if (b) {
                edtOtherAllergy.visibility = View.VISIBLE
                spinner.setSelection(0)
            } else {
                edtOtherAllergy.visibility = View.GONE
            }
        }
        // Example: five entries plus the hint give size 6, so getCount returns 5 and positions 0
        // to 4 show, while the hint at position 5 stays hidden.
        spinnerAdapter = object : ArrayAdapter<AllergyData>(this@AllergyActivity, android.R.layout.simple_spinner_item, allergyListData) {
            override fun getCount(): Int {
                // don't display last item. It is used as hint.
                return allergyListData.size - 1
            }
        }
        spinnerAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = spinnerAdapter
        // Starts on the hidden hint position, one past the visible count, so the spinner shows the
        // select label until the user picks.
        spinner.setSelection(allergyListData.size - 1)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                selectedId = allergyListData[position].id
                // Choosing position 0 or the next-to-last item switches to free-text entry. Any
                // other item turns it off.
                cbIfOther.isChecked = (position == 0 || position == allergyListData.size - 2)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
        // Matches the text field to the checkbox's initial state, since the change listener only
        // reacts to later changes.
        if (cbIfOther.isChecked) {
            edtOtherAllergy.visibility = View.VISIBLE
        } else {
            edtOtherAllergy.visibility = View.GONE
        }

        imgRemoveListItem.setOnClickListener {
            CommonUtils.hideSoftKeyboard(this)
            dialog!!.dismiss()
        }

        txtUpdate.setOnClickListener {
            CommonUtils.hideSoftKeyboard(this)
            // Free text must be non-empty when the checkbox is on; otherwise the spinner must not
            // sit on the hint, checked both by its string form and by its position.
            if (cbIfOther.isChecked && edtOtherAllergy.text.toString().isEmpty()) {
                showMessage(getString(R.string.allergy_please_select))
            } else {
                if (!cbIfOther.isChecked && (spinner.selectedItem.toString() == getString(R.string.allergy_select) || spinner.selectedItemPosition == allergyListData.size - 1)) {
                    showMessage(getString(R.string.allergy_please_select))
                } else {
                    if (dialog!!.isShowing) {
                        dialog!!.dismiss()
                    }
                    if (!cbIfOther.isChecked) {
                        presenter.callAddOrUpdateAllergyWS(allergyListData[spinner.selectedItemPosition].allergyName, 0, allergyListData[spinner.selectedItemPosition].id, false)
                    } else {
                        // With the checkbox on, the trimmed typed text is sent together with the
                        // id of whichever spinner item is selected, and the last argument is true.
                        presenter.callAddOrUpdateAllergyWS(edtOtherAllergy.text.toString().trim(), 0, allergyListData[spinner.selectedItemPosition].id, true)
                    }
                }
            }
        }
        if (!dialog!!.isShowing)
            dialog!!.show()
    }

    fun showEditMedicationDialog(model: AllergyData) {
        dialog = MaterialDialog(this).customView(R.layout.dialog_edit_allergy, scrollable = true, noVerticalPadding = false)
        dialog!!.window!!.setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.color.transparent))
        val view = dialog!!.getCustomView()
        val spinner = view?.findViewById<View>(R.id.spinnerAllergy) as AppCompatSpinner
        val edtOtherAllergy = view?.findViewById<View>(R.id.edtOtherAllergy) as AppCompatEditText
        val llOtherAllergy = view?.findViewById<View>(R.id.llOtherAllergy) as LinearLayout
        val llNotOtherAllergy = view?.findViewById<View>(R.id.llNotOtherAllergy) as LinearLayout
        val imgRemoveListItem = view?.findViewById<View>(R.id.img_remove_list_item) as AppCompatImageView
        val txtUpdate = view?.findViewById<View>(R.id.txtUpdate) as AppCompatButton

        // Free-text entries are edited in the text field with the spinner locked; other entries
        // park the key listener in the tag and clear it, so the field shows text but cannot be
        // typed into.
        if (model.isOther!!) {
            edtOtherAllergy.setText(model.name)
            edtOtherAllergy.setSelection(edtOtherAllergy.text.toString().length)
            spinner.isEnabled = false
            spinner.isClickable = false
        } else {
            edtOtherAllergy.tag = edtOtherAllergy.keyListener
            edtOtherAllergy.keyListener = null
            spinner.isEnabled = true
            spinner.isClickable = true
        }

        // Plain adapter with no hidden item, because the edit path appends no hint.
        spinnerAdapter = ArrayAdapter(this@AllergyActivity, android.R.layout.simple_spinner_item, allergyListData)
        spinnerAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = spinnerAdapter
        // Preselects the first entry whose allergyName equals model.name; if none matches, the
        // spinner keeps its default position.
        for (i in 0 until allergyListData.size) {
            if (allergyListData[i].allergyName == model.name) {
                spinner.setSelection(i)
                break
            }
        }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                selectedId = allergyListData[position].id
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }

        imgRemoveListItem.setOnClickListener {
            CommonUtils.hideSoftKeyboard(this)
            dialog!!.dismiss()
        }

        txtUpdate.setOnClickListener {
            CommonUtils.hideSoftKeyboard(this)
            if (spinner.isEnabled) {
                // In edit mode the first and last positions are refused, and the dialog stays
                // open.
                if (spinner.selectedItemPosition == 0 || spinner.selectedItemPosition == allergyListData.size - 1) {
                    showMessage(getString(R.string.allergy_please_select))
                    return@setOnClickListener
                } else {
                    presenter.callAddOrUpdateAllergyWS(allergyListData[spinner.selectedItemPosition].allergyName, 2, model.id, false)
                }
            } else {
                if (edtOtherAllergy.text.toString().isEmpty()) {
                    showMessage(getString(R.string.allergy_please_select))
                    return@setOnClickListener
                } else if (model.name != edtOtherAllergy.text.toString())
                    presenter.callAddOrUpdateAllergyWS(edtOtherAllergy.text.toString().trim(), 2, model.id, true)
            }
            if (dialog!!.isShowing) {
                dialog!!.dismiss()
            }
        }
        if (!dialog!!.isShowing)
            dialog!!.show()
    }

    // position is not used; the whole list is fetched again instead of removing one row locally.
    override fun onDeleteAllergy(position: Int, message: String?) {
        message?.let { showMessage(it) }
        presenter?.callAllergyWS()
    }

    private fun setUpToolbar() {
        toolbarTitle.text = getString(R.string.allergies)

        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // helpIcon is the anchor for addToolTipView, and it is assigned here before the help click
        // listener can ever fire.
        helpIcon = toolbar.findViewById<View>(R.id.iv_help) as AppCompatImageView
        (toolbar.findViewById<View>(R.id.lin_help) as LinearLayout).setOnClickListener {
            // Toggles the tooltip: creates one when none is tracked, otherwise removes the tracked
            // one and forgets it.
            if (toolTipV == null) {
                addToolTipView()
            } else {
                if (toolTipV != null)
                    toolTipV!!.remove()
                toolTipV = null
            }
        }
    }

    // Inflates the content without a parent, styles it black with a shadow, sets the help text and
    // shows it anchored to helpIcon inside the tooltip container.
    private fun addToolTipView() {
        val myToolTip = ToolTip()
                .withContentView(LayoutInflater.from(this)
                        .inflate(R.layout.tooltip_textview, null))
                .withColor(Color.BLACK)
                .withShadow()
        val helpText = myToolTip.contentView.findViewById<View>(R.id.tooltip_text) as AppCompatTextView
        helpText.text = getString(R.string.allergy_help)
        toolTipV = activity_main_tooltipRelativeLayout.showToolTipForView(myToolTip, helpIcon)
        // Registering this activity lets a tap on the tooltip clear toolTipV through
        // onToolTipViewClicked.
        toolTipV?.setOnToolTipViewClickedListener(this)

    }

    private var toolTipV: ToolTipView? = null
    // Clearing the reference makes the next help tap build a new tooltip instead of taking the
    // remove branch.
    override fun onToolTipViewClicked(toolTipView: ToolTipView) {
        toolTipV = null
    }

    override fun onAddUpdateAllergy() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Hides any progress indicator still shown, then detaches this view from the presenter,
        // pairing the attachView call in injectView.
        hideProgress()
        presenter?.detachView()
    }

}
