/*
 * Edits the user's profile. setAllData fills the form from mPref. uploadData checks the fields,
 * packs them into a UserModel and sends it through ProfilePresenter. The presenter answers through
 * the ProfileView callbacks: onProfileUpdate triggers a fresh fetch, and onProfileGet writes the
 * returned values back into mPref, which serves as the local copy the form reads from. Side flows
 * feed the same fields: the date picker, the surgery search dialog, the insurance list and the
 * cropped photo upload.
 */
package com.obrira.android.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import com.hbb20.CountryCodePicker
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.base.GlideApp
import com.obrira.android.contract.ProfileContract
import com.obrira.android.model.InsuranceCompaniesModel
import com.obrira.android.model.ProfilePicModel
import com.obrira.android.model.SurgeryData
import com.obrira.android.model.UserModel
import com.obrira.android.presenter.ProfilePresenter
import com.obrira.android.utils.CommonUtils
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import com.tsongkha.spinnerdatepicker.DatePicker
import com.tsongkha.spinnerdatepicker.DatePickerDialog
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.android.synthetic.main.fragment_profile.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Activity state is shared between callbacks. finalDate and selected_date are set by setAllData
 * and onDateSet and read by uploadData. The selectedSurgery trio is set by setAllData and the
 * surgery dialog. insuranceCompaniesList stays uninitialised until setInsuranceList runs.
 */
class ProfileActivity : BaseActivity(), ProfileContract.ProfileView, DatePickerDialog.OnDateSetListener {

    override fun setProfilePic(data: ProfilePicModel) {
        // Reloads the picture from the URL stored in mPref, with the default drawable shown while
        // loading and on error.
        GlideApp.with(this).load(mPref.getProfileUrl())
                .placeholder(R.drawable.default_profile)
                .error(R.drawable.default_profile)
                .into(img_profile)
    }

    override fun setInsuranceList(data: ArrayList<InsuranceCompaniesModel>) {
        // Inserts a hint entry with id 0 at position 0, so real companies start at position 1.
        // This also mutates the list passed in by the caller.
        data.add(0, InsuranceCompaniesModel(0,resources.getString(R.string.select_insurance_company)))
        insuranceCompaniesList = data
        val dataAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, insuranceCompaniesList)
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spn_insuranceList.adapter=dataAdapter
        // Restores the saved choice by comparing each id as a string with the stored one. For
        // example, stored "7" with entries [hint 0, A 4, B 7] selects position 2. Every match
        // calls setSelection, so the last match wins.
        if(mPref.getInsuranceId()!=""){
            Log.d("mubi-in",""+mPref.getInsuranceId())
        
            var selectedPosition=0
            for(insuranceCompaniesModel in insuranceCompaniesList){
                if(insuranceCompaniesModel.id.toString()==mPref.getInsuranceId()){
                    spn_insuranceList.setSelection(selectedPosition)
                }

                selectedPosition++
            }
            
        }
    }

    /**
     * presenter is lateinit and addComponent calls it for the insurance list, so this must run
     * before addComponent.
     */
    override fun injectView() {
        /*set presenter to view*/
        presenter = ProfilePresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    /**
     * Date of birth as a Calendar, read by uploadData for the age check.
     */
    private lateinit var selected_date: Calendar
    /**
     * Display pattern for the date-of-birth label.
     */
    private lateinit var formater: SimpleDateFormat
    /**
     * Date-only pattern, used as the fallback when a stored date of birth has no time part.
     */
    private lateinit var formater1: SimpleDateFormat
    /**
     * Timestamp pattern. Every assignment to finalDate is formatted with it, and showDateDialog
     * parses finalDate back with it.
     */
    private lateinit var formate: SimpleDateFormat
    private lateinit var adapter: ArrayAdapter<SurgeryData>
    var isSelectFromData: Boolean = false
    var selectedSurgery: String = ""
    /**
     * -1 until setAllData copies the stored surgery id.
     */
    private var selectedSurgeryID = -1
    private var selectedSurgeryAddress: String? = ""
    private var dateValue = ""
    /**
     * Date of birth in formate's pattern; it is sent as userModel.dob, and uploadData rejects the
     * form when it is blank.
     */
    private var finalDate = ""
    private lateinit var userModel: UserModel
    private lateinit var presenter: ProfilePresenter
    private lateinit var surgeryArrayList: ArrayList<SurgeryData>
    private lateinit var listView: ListView
    var hospitalItd=-1
    private var surgery=""
    /**
     * Stays uninitialised until setInsuranceList runs; uploadData checks isInitialized before
     * indexing into it.
     */
    private lateinit var insuranceCompaniesList:ArrayList<InsuranceCompaniesModel>

    override fun addComponent() {
        /*addFilter and all*/
        txtPostCode.filters = arrayOf(gpHelper.filter)
        setUpToolbar()
        spn_dob.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {
                showDateDialog()
            }
        })
        txtSurgery.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {
                showAddNewMedicationDialog()
            }
        })
        btn_update.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {
                uploadData()
            }
        })
        // setAllData runs before the country listener is attached, so the country it restores does
        // not pass through onCountrySelected; setAllData sets spn_phn itself.
        setAllData()
        txtCountry.setOnCountryChangeListener(object : CountryCodePicker.OnCountryChangeListener {
            override fun onCountrySelected() {
                // Mirrors the picker's dial code with a leading plus, such as "+44", into the
                // phone prefix label.
                spn_phn.text=txtCountry.selectedCountryCodeWithPlus
                Log.d("mubi-onclick",txtCountry.selectedCountryCodeWithPlus)
            }
        })


        // Requested last. Until the reply reaches setInsuranceList, uploadData refuses to submit
        // and shows the insurance message.
        presenter.callInsuraceCompaniesList()
    }

    private fun setUpToolbar() {
        /*setup toolbar*/
        toolbarTitle.text = resources.getString(R.string.forgot_password)
        toolbar.setNavigationIcon(R.drawable.back)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View?) {
                onBackPressed()
            }
        })
        activity_main_redtv.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_profile)
        val imgEdit = findViewById<View>(R.id.img_edit) as CircleImageView
        val imgEditText = findViewById<View>(R.id.edt_fName) as EditText
        val imgEdit1: String=getCurrentLanguage().language
        // For Arabic, all three formatters are pinned to an English locale so that month names and
        // digits match the stored date strings. Other languages use the device default locale.
        if(imgEdit1=="ar"){
            formater = SimpleDateFormat("dd MMM,yyyy", Locale("en"))
            formater1 = SimpleDateFormat("yyyy-MM-dd", Locale("en"))
            formate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale("en"))
        }else {
            formater = SimpleDateFormat("dd MMM,yyyy")
            formater1 = SimpleDateFormat("yyyy-MM-dd")
            formate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        }
        // Upper-cases the first name only while it is a single character, so typing "j" becomes
        // "J" and later letters are left alone. The setText call fires this watcher again, but the
        // text is then already upper case, so it does not loop.
        imgEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {
                val str = et.toString()
                if (str != str.toUpperCase() && str.length == 1)
                    imgEditText.setText(str.toUpperCase())
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
            }
        })
        imgEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Both branches start a square (5:5) crop; Android P and above uses a rectangular
                // crop shape and older versions an oval one. The result comes back in
                // onActivityResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                            .setAspectRatio(5, 5).setCropShape(CropImageView.CropShape.RECTANGLE)
                            .setCropMenuCropButtonTitle("Done").start(this@ProfileActivity)
                } else
                    CropImage.activity().setGuidelines(CropImageView.Guidelines.ON)
                            .setAspectRatio(5, 5).setCropShape(CropImageView.CropShape.OVAL)
                            .setCropMenuCropButtonTitle("Done").start(this@ProfileActivity)
            }
        })
        // Called only after the formatters above are assigned, because setAllData and
        // showDateDialog use them.
        addComponent()
    }

    private fun setAllData() {
        // Starts from the current time; the date-of-birth parsing below then overwrites it.
        selected_date = Calendar.getInstance()
        /*validation and set all data*/
        GlideApp.with(this).load(mPref.getProfileUrl())
                .error(R.drawable.default_profile)
                .placeholder(R.drawable.default_profile)
                .into(img_profile)
        surgery=mPref.getGpSurgery()
        edt_fName.setText(mPref.getFirstName())
        edt_lName.setText(mPref.getLastName())
        edt_email.text = mPref.getEmail()
        edt_phone.setText(mPref.getMobileNumber())
        txtAddress.setText(mPref.getAddress())
        txtCity.setText(mPref.getCity())
        // The insurance number field is only filled when a number is stored.
        if (mPref.getInsuranceNumber() != "") {
            insuranceNumber.setText(mPref.getInsuranceNumber())
        }

        txtPostCode.setText(mPref.getPostCode())
        // With no stored country, the label is set to the United Kingdom and "+44" is saved as the
        // code. Otherwise the picker is restored from the stored name code and dial code, and the
        // stored code is re-saved in the picker's plus-prefixed form.
        if (mPref.getCountry().isNullOrEmpty()) {
            txtCountry.textView_selectedCountry.text = "United Kingdom"
            mPref.setCountryCode("+44")
        } else {
            txtCountry.setDefaultCountryUsingNameCode(mPref.getCountry())
            txtCountry.setCountryForPhoneCode(mPref.getCountryCode().toInt())
            txtCountry.textView_selectedCountry.text = mPref.getCountry()
            mPref.setCountryCode(txtCountry.selectedCountryCodeWithPlus)
            Log.d("mubi",mPref.getCountryCode()+" ")
        }
        spn_phn.text = mPref.getCountryCode()
        Log.d("mubi-onset",txtCountry.textView_selectedCountry.text.toString())
        val genderArray = resources.getStringArray(R.array.gender)
        val genderDataAdapter = object : ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, genderArray) {
            override fun getCount(): Int {
                return genderArray.size - 1 // you dont display last item. It is used as hint.
            }
        }
        genderDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spn_gen.adapter = genderDataAdapter
        // Each gender matches either of two stored spellings and maps to spinner position 0 or 1.
        if (mPref.getGender() == "Male" || mPref.getGender() == "الذكر") {
            spn_gen.setSelection(0)
        } else if (mPref.getGender() == "Female" || mPref.getGender() == "أنثى") {
            spn_gen.setSelection(1)
        } else {
            // An empty or unrecognised gender selects the last array entry, which the adapter
            // above leaves out of the dropdown. uploadData rejects the form while the selected
            // text equals select_gender_check.
            spn_gen.setSelection(genderArray.size - 1)
        }

        // Only "en-GB" and "ar-SA" move the chatbot spinner; any other value leaves its default
        // selection.
        if(mPref.getChatbotLanguage()=="en-GB"){
            spn_chatbot.setSelection(0)
        }else if(mPref.getChatbotLanguage()=="ar-SA"){
            spn_chatbot.setSelection(1)
        }


        if (mPref.getDob() != "") {
            // The stored value is parsed as a timestamp first. A value with only a date part makes
            // formate throw, so it is parsed again with formater1, and finalDate gains a midnight
            // "T00:00:00" time.
            try {
                spn_dob.text = formater.format(formate.parse(mPref.getDob()))
                finalDate = formate.format(formate.parse(mPref.getDob()))
                selected_date.time = formate.parse(mPref.getDob())
            }catch (e:Exception){
                spn_dob.text = formater.format(formater1.parse(mPref.getDob()))
                finalDate = formate.format(formater1.parse(mPref.getDob()))
                selected_date.time = formater1.parse(mPref.getDob())

            }
        } else {
            // With no stored date of birth, today's date is used, so the age check in uploadData
            // fails until a real date is picked.
            spn_dob.text = formater.format(Date())
            finalDate = formate.format(Date())
            selected_date.time = Date()
        }
        if (!mPref.getGpSurgery().isNullOrEmpty())
            txtSurgery.text = mPref.getGpSurgery()
        if (mPref.getGpSurgeryAddress() != ""){
            txtSurgeryAddress.visibility = View.GONE
        }
        // Restores the stored surgery, so an update sent without opening the surgery dialog
        // resends it unchanged.
        selectedSurgeryID = mPref.getSurgeryId()
        selectedSurgery = mPref.getGpSurgery()
    }

    private fun uploadData() {
        // A new UserModel is built on each tap. The checks below run in order and only the first
        // failure is shown; callProfileUpdate is reached only when every check passes and the age
        // is at least 18.
        userModel = UserModel()
        userModel.firstName = edt_fName.text.toString().trim()
        userModel.lastName = edt_lName.text.toString().trim()
        userModel.emailID = edt_email.text.toString().trim()
        userModel.gpSurgery = txtSurgery.text.toString()
        userModel.surgeryId = selectedSurgeryID
        userModel.mobileNumber = edt_phone.text.toString().trim()
        userModel.gender = spn_gen.selectedItem.toString()
        // Maps the chatbot spinner text to a language tag. Any other text leaves preferredLanguage
        // at the model's default.
        if(spn_chatbot.selectedItem.toString()=="English"){
            userModel.preferredLanguage = "en-GB"
        }else if(spn_chatbot.selectedItem.toString()=="العربية"){
            userModel.preferredLanguage = "ar-SA"
        }
        userModel.dob = finalDate
        userModel.address = txtAddress.text.toString().trim()
        userModel.city = txtCity.text.toString().trim()
        userModel.country = txtCountry.textView_selectedCountry.text.toString()
        userModel.countryCode = txtCountry.selectedCountryCode.toString()
        // This guard must come before the indexing below, since the list is lateinit until the
        // insurance reply arrives.
        if (!::insuranceCompaniesList.isInitialized) {
            showMessage(resources.getString(R.string.insuranceCompaniesMessage))
            return
        }
        // Reads the id at the spinner's position. Position 0 is the hint with id 0, which the
        // check against select_insurance_company below rejects.
        userModel.insuranceNameId = insuranceCompaniesList.get(spn_insuranceList.selectedItemPosition).id!!
        userModel.insurancePolicynumber = insuranceNumber.text.toString()
        userModel.postcode = txtPostCode.text.toString().trim()
        Log.d("mubi-onupdate",txtCountry.textView_selectedCountry.text.toString())
        if (userModel.firstName.isNullOrEmpty()) {
            showMessage(resources.getString(R.string.firtNameMessage))
        } else if (userModel.lastName.isNullOrEmpty()) {
            showMessage(resources.getString(R.string.lastNameMessage))
        } else if (userModel.mobileNumber.isNullOrEmpty()) {
            showMessage(resources.getString(R.string.phoneNumberMessage))
        } else if (userModel.gender == resources.getString(R.string.select_gender_check)) {
            showMessage(resources.getString(R.string.genderMessage))
        } else if (spn_insuranceList.selectedItem.toString() == resources.getString(R.string.select_insurance_company)) {
            showMessage(resources.getString(R.string.insuranceCompaniesMessage))
        } else if (insuranceNumber.text.toString().trim().isEmpty()) {
            showMessage(resources.getString(R.string.insurancePolicyNumberMessage))
        } else if (edt_phone.text.toString().trim().length < 8) {
            showMessage(resources.getString(R.string.phoneNumberLimitMessage))
        } else if (txtAddress.text.toString().trim().isEmpty()) {
            showMessage(resources.getString(R.string.addAddressMessage))

        } else if (txtCity.text.toString().trim().isEmpty()) {
            showMessage(resources.getString(R.string.city))
        } else if (spn_phn.text.toString().trim().isEmpty()) {
            showMessage(resources.getString(R.string.phoneNumberMessage))
        } else if (finalDate.trim().isEmpty()) {
            showMessage(resources.getString(R.string.dobMessage))
        } else {
            val year = selected_date.get(Calendar.YEAR)
            // Calendar.MONTH is 0-based while getAge expects a 1-based month, so one is added
            // here.
            val month = selected_date.get(Calendar.MONTH) + 1
            val day = selected_date.get(Calendar.DAY_OF_MONTH)
            val age: Int = getAge(year, month, day)
            // An age of 17 or less, including the default of today's date, blocks the update.
            if (age < 18) {
                showMessage(resources.getString(R.string.eighteen_plus))
            } else {
                presenter.callProfileUpdate(userModel)
            }
        }
    }

    override fun onSurgeryLoad(surgeryData: ArrayList<SurgeryData>) {
        // surgeryArrayList is replaced together with the adapter data, so a tapped row's position
        // indexes the same list that is shown. listView is set up in showAddNewMedicationDialog,
        // whose text watcher is what triggers this callback.
        surgeryArrayList = surgeryData
        if (!surgeryData.isEmpty()) {
            listView.visibility = View.VISIBLE
            adapter = ArrayAdapter(
                this,
                R.layout.row_item_surgery_search, R.id.product_name, surgeryData
            )
            listView.adapter = adapter
        } else {
            listView.visibility = View.GONE
        }
    }

    private fun showDateDialog() {
        // The picker opens on the current finalDate, parsed back with formate, and cannot go past
        // today. The chosen date arrives in onDateSet because this activity is passed as the
        // callback.
        val c = Calendar.getInstance()
        c.time = formate.parse(finalDate)
        val today = Calendar.getInstance()
        SpinnerDatePickerDialogBuilder()
                .context(this@ProfileActivity)
                .callback(this@ProfileActivity)
                .spinnerTheme(R.style.NumberPickerStyle)
                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
                .maxDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
                .build()
                .show()
    }

    override fun onDateSet(view: DatePicker?, y: Int, m: Int, d: Int) {
        // m is 0-based. For example, (y, 4, 14) gives month 5 in dateValue, "14 May" in the label,
        // and a finalDate of y-05-14T00:00:00.
        val myCalendar = GregorianCalendar(y, m, d)
        dateValue = myCalendar.get(Calendar.YEAR).toString() + "-" + (myCalendar.get(Calendar.MONTH) + 1).toString() + "-" + myCalendar.get(Calendar.DAY_OF_MONTH).toString()
        spn_dob.text = formater.format(myCalendar.time)
        finalDate=formate.format(myCalendar.time)
        selected_date = myCalendar
    }

    private fun showAddNewMedicationDialog() {
        // Snapshots the selection as it was before the dialog opened, so the close icon can put it
        // back.
        val previousSurgery = selectedSurgery
        val previousSurgeryID = selectedSurgeryID
        val previousSurgeryAddress = selectedSurgeryAddress
        // Until a row is tapped, the working selection equals the stored surgery and
        // isSelectFromData stays false.
        selectedSurgery = mPref.getGpSurgery()
        selectedSurgeryID = mPref.getSurgeryId()
        isSelectFromData = false
        selectedSurgeryAddress = mPref.getGpSurgeryAddress()
        val medicationDialog = MaterialDialog(this).customView(R.layout.dialog_add_surgery, null, true)
        medicationDialog.window!!.setBackgroundDrawable(ContextCompat.getDrawable(this, android.R.color.transparent))
        val view = medicationDialog.getCustomView()
        val edtMedicationName = view?.findViewById<View>(R.id.edtMedicationName) as AppCompatEditText
        val txtUpdate = view.findViewById<View>(R.id.txtUpdate) as AppCompatButton
        val imgRemove = view.findViewById<View>(R.id.img_remove_list_item) as AppCompatImageView
        listView = view.findViewById<View>(R.id.listView) as ListView
        // The surgery name is the row text before its first newline. The id and address come from
        // surgeryArrayList at the same position, which relies on onSurgeryLoad building the
        // adapter from that list.
        listView.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            isSelectFromData = true
            edtMedicationName.setText(listView.adapter.getItem(position).toString().split("\n")[0])
            selectedSurgery = listView.adapter.getItem(position).toString().split("\n")[0]
            selectedSurgeryID = surgeryArrayList.get(position).id
            selectedSurgeryAddress = surgeryArrayList.get(position).address
        }
        imgRemove.setOnClickListener {
            CommonUtils.hideSoftKeyboard(this)
            selectedSurgery = previousSurgery
            selectedSurgeryID = previousSurgeryID
            selectedSurgeryAddress = previousSurgeryAddress
            medicationDialog.dismiss()
        }
        edtMedicationName.addTextChangedListener(object : TextWatcher {
            // Each change sends the whole current text to callSurgeryWS; the results come back in
            // onSurgeryLoad and refill listView.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                /// call api to filter data
                presenter.callSurgeryWS(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }
        })
        // Empty text keeps the dialog open with a message. Otherwise the dialog closes, and only a
        // value picked from the list updates txtSurgery; typed text with no pick just shows the
        // message.
        txtUpdate.setOnClickListener {
            CommonUtils.hideSoftKeyboard(this)
            if (edtMedicationName.text.toString().trim().isEmpty()) {
                showMessage(resources.getString(R.string.selectGPMessage))
                edtMedicationName.requestFocus()
            } else {
                medicationDialog.dismiss()
                if (isSelectFromData) {
                    txtSurgery!!.text = selectedSurgery
                    txtSurgeryAddress.visibility = View.GONE
                    txtSurgeryAddress.text = selectedSurgeryAddress

                } else {
                    showMessage(resources.getString(R.string.selectGPMessage))
                }
            }
        }
        if (!medicationDialog.isShowing)
            medicationDialog.show()
    }

    override fun onProfileGet(userModel: UserModel?, message: String?) {
        Log.d("mubi-onget",txtCountry.getSelectedCountryName())
        // Copies the returned profile into mPref. The country code, surgery id and surgery address
        // come from this screen's picker and current selection, not from userModel.
        mPref.setEmail(userModel?.emailID)
        mPref.setFirstName(userModel?.firstName)
        mPref.setLastName(userModel?.lastName)
        mPref.setMobileNumber(userModel?.mobileNumber)
        mPref.setGMC(userModel?.gmc)
        mPref.setGender(userModel?.gender)
        mPref.setDob(userModel?.dob)
        mPref.setAddress(userModel?.address)
        mPref.setCity(userModel?.city)
        mPref.setCountryCode(txtCountry.selectedCountryCodeWithPlus)
        mPref.setPostCode(userModel?.postcode)
        mPref.setGpSurgery(userModel?.gpSurgery)
        mPref.setSurgeryId(selectedSurgeryID)
        mPref.setGpSurgeryAddress(selectedSurgeryAddress)
        mPref.setAddress(userModel?.address)
        mPref.setIsVerified(userModel?.isVerified!!)
        mPref.setIsAllowMIA(userModel?.isAllowMIA!!)
        mPref.setCountry(userModel?.country)
        mPref.setChatbotLanguage(userModel?.preferredLanguage)
        mPref.setInsuranceId(userModel?.insuranceNameId.toString())
        mPref.setInsuranceNumber(userModel?.insurancePolicynumber)
    }

    override fun onProfileUpdate(userModel: UserModel?, message: String?) {
        // After a successful update, shows the presenter's message and fetches the profile again;
        // onProfileGet then saves the result.
        if (message != null) {
            showMessage(message)
        }
        presenter.callProfileGetWS()
    }

    override fun onProfileDocUpload(userModel: UserModel?, type: Int) {
        // Stores the uploaded picture's URL; setProfilePic later reads it from mPref.
        mPref.setProfileUrl(userModel?.profileUrl)
        presenter.callGetProfileBase(mPref.getProfileUrl())
    }

    override fun onResume() {
        super.onResume()
        setScreenAnalytics("ProfileScreen")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only crop results are handled. OK uploads the cropped file with type 0, the crop error
        // code shows a toast, and any other result code such as a cancel is ignored.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                val imageFilePath: Uri = result.getUri()
                presenter.callProfileDocUpload(imageFilePath, 0)
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                Toast
                        .makeText(
                                this@ProfileActivity,
                                "Cropping failed: " + result.getError(),
                                Toast.LENGTH_LONG
                        ).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The progress indicator is hidden and the presenter detached, so no callbacks reach the
        // view after it is destroyed.
        hideProgress()
        presenter.detachView()
    }

}

/* age in full years of someone born on the given date (month is 1-based) */
fun getAge(year: Int, month: Int, day: Int): Int {
    val dob = Calendar.getInstance()
    val today = Calendar.getInstance()
    // The month is converted back to 0-based. The result starts as the difference in years and
    // drops by one if this year's birthday is still ahead.
    dob.set(year, month - 1, day)
    var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
    // For example, someone born eighteen years ago tomorrow gets 18 − 1 = 17; if born eighteen
    // years ago today, the age stays 18.
    if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) ||
            (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
        age--
    }
    return age
}
