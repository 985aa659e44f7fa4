/*
 * Shows and edits one symptom entry per day and half-day (AM or PM) for the signed-in user,
 * talking to the server only through CarePlanPresenter. onCreate fixes today's date, asks the
 * presenter for today's AM entry, and wires three inputs: a horizontal calendar that changes the
 * selected date, a radio group that changes the half-day, and an update button. Each date or
 * half-day change issues a fresh callGetSymptoms with the current pair (final_date, amapm). The
 * presenter answers through setSymptomsAdapter, which parses the entry's JSON, pairs it with the
 * fixed option catalogue from getTrackingData, and shows both in a RecyclerView. The update button
 * sends that same JSON back, but only for today's date.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.adapter.CarePlanSymptomsAdapter
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.CarePlanContract
import com.obrira.android.model.CarePlanModel
import com.obrira.android.model.CarePlanSymptomModel
import com.obrira.android.model.TrackOptionModel
import com.obrira.android.model.TrackingValuesModel
import com.obrira.android.presenter.CarePlanPresenter

import devs.mulham.horizontalcalendar.HorizontalCalendar
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarListener
import devs.mulham.horizontalcalendar.utils.HorizontalCalendarPredicate
import devs.mulham.horizontalcalendar.model.CalendarItemStyle

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

/**
 * Implements the contract view so the presenter can deliver results; setSymptomsAdapter is the
 * callback this screen acts on, and it is also where model and json first get values.
 */
class CarePlanSymptomsActivity : BaseActivity(), CarePlanContract.AppointmentView {
    private lateinit var presenter: CarePlanPresenter
    /**
     * Currently selected day as "yyyy-MM-dd"; set in onCreate, then replaced on every calendar
     * selection, and sent with every fetch and update.
     */
    private lateinit var final_date: String
    /**
     * Today's date in the same "yyyy-MM-dd" format, set once in onCreate and never changed, so
     * "today" means the day this screen was created.
     */
    private lateinit var orginal_date: String
    /**
     * Selected half of the day, always "AM" or "PM"; the radio group keeps it in step with the
     * request it sends.
     */
    private lateinit var amapm: String
    /**
     * Last entry delivered by the presenter; its id is what the update button sends back.
     */
    private lateinit var model: CarePlanSymptomModel
    /**
     * Parsed form of model.symptomString. The same instance is handed to the adapter and later
     * serialized by the update button, so any change made through either reference is what gets
     * sent.
     */
    private lateinit var json: JSONObject
    override fun addComponent() {
        setUpToolbar()
    }

    /**
     * Looks views up in the content layout, so it only works after setContentView has run.
     */
    private fun setUpToolbar() {
        val textView = findViewById<AppCompatTextView>(R.id.toolbarTitle)
        textView.text = resources.getString(R.string.symptoms)
        (findViewById<View>(R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.back)
        (findViewById<View>(R.id.toolbar) as Toolbar)
            .setNavigationOnClickListener { onBackPressed() }
        val redIcon = findViewById<AppCompatImageView>(R.id.activity_main_redtv)
        redIcon.visibility = View.GONE
    }

    /**
     * presenter is lateinit, so this must run before onCreate reaches callGetSymptoms, or that
     * first access throws UninitializedPropertyAccessException.
     */
    override fun injectView() {
        // mPref and gpHelper come from BaseActivity and are passed through unchanged.
        presenter = CarePlanPresenter(this, mPref, gpHelper)
        presenter.attachView(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_plan_symptoms)
        // Must follow setContentView: before that, the findViewById calls in setUpToolbar find
        // nothing, and setting text on the result fails.
        addComponent()
        // Locale.US keeps the digits and separators of "yyyy-MM-dd" fixed whatever the device
        // locale is. Both date strings use this same pattern, so comparing them as strings
        // compares calendar days.
        val simpleDateFormatBaby = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val currentCalendar = Calendar.getInstance()
        final_date = simpleDateFormatBaby.format(currentCalendar.time)
        val mycalendar = Calendar.getInstance()
        // A second Calendar.getInstance() gives the same day as currentCalendar, so at this point
        // final_date equals orginal_date and updating is allowed.
        orginal_date = simpleDateFormatBaby.format(mycalendar.time)
        amapm = "AM"
        // First load is today, AM, which matches the initial amapm; the radio group is not
        // consulted, so its checked button in the layout should agree.
        presenter.callGetSymptoms(final_date, amapm)

        // The string comparison below works because both dates come from the same pattern. For
        // example, after picking yesterday on the calendar the strings differ and only the message
        // is shown, whatever half-day is selected.
        findViewById<AppCompatButton>(R.id.update).setOnClickListener {

            // only today's entry can be updated
            if (final_date == orginal_date) {

                // model and json are assigned only in setSymptomsAdapter, so until a symptoms
                // response has arrived this click does nothing. The update sends the id of the
                // loaded entry with the whole JSON object, for the currently selected date and
                // half of the day.
                if (::model.isInitialized && ::json.isInitialized) {
                    // Sends the stored id, the whole JSON object as text, and the currently
                    // selected date and half-day together.
                    presenter.callUpdateSymptoms(model.id.toString(), json.toString(), final_date, amapm)
                }
            } else {
                showMessage("Can't update past dates")
            }

        }


        /* start 1 month ago from now */
        val startDate = Calendar.getInstance()
        // The calendar covers one month back up to today, so no future day can become final_date.
        startDate.add(Calendar.MONTH, -1)

/* end today */
        val endDate = Calendar.getInstance()


        // Binds to R.id.calendarView in the current layout, showing five days at once, with top
        // text on and bottom text off.
        val horizontalCalendar = HorizontalCalendar.Builder(this, R.id.calendarView)
            .range(startDate, endDate)
            .disableDates(object : HorizontalCalendarPredicate {
                // Returns false for every date, so no day in the range is disabled. It only logs
                // each date the calendar tests.
                override fun test(date: Calendar): Boolean {
                    Log.d("dateszz", date.time.toString())
                    return false
                }

                // With no disabled dates, no disabled style is needed.
                override fun style(): CalendarItemStyle? {
                    return null
                }

            })
            .datesNumberOnScreen(5)
            .configure()
            .showTopText(true)
            .showBottomText(false)
            .textSize(10F, 15F, 10F)

            .end()
            .build()

        // Selecting a day keeps the current half-day and refetches. For example, with PM checked,
        // tapping a past day requests that day's PM entry, and update then refuses because the
        // date is no longer today.
        horizontalCalendar.calendarListener = object : HorizontalCalendarListener() {
            override fun onDateSelected(date: Calendar, position: Int) {
                // Uses the same pattern and locale as onCreate so the orginal_date comparison
                // stays valid.
                val simpleDateFormatBaby = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                final_date = simpleDateFormatBaby.format(date.time)
                presenter.callGetSymptoms(final_date, amapm)

            }
        }

        // Switching the half-day refetches the entry for the date already selected.
        findViewById<RadioGroup>(R.id.radio_menu1).setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group, checkedId ->
            val radio = group.findViewById<View>(checkedId) as RadioButton


            // The choice depends on the button's position in the group, not its id, so the layout
            // order decides the result: the first child means AM, and any later child means PM.
            val index = group.indexOfChild(radio)
            when (index) {
                0 -> {

                    amapm = "AM"
                    // Passes the literal that was just stored in amapm, so the request and the
                    // saved state agree.
                    presenter.callGetSymptoms(final_date, "AM")

                }
                else -> {

                    amapm = "PM"
                    presenter.callGetSymptoms(final_date, "PM")
                }
            }

        })
    }

    override fun setCarePlanAdapter(arrayList: ArrayList<CarePlanModel>) {


    }

    /**
     * Called by the presenter with a loaded entry. It stores the entry, rebuilds the list from
     * scratch, and hides the progress indicator once the list is set.
     */
    override fun setSymptomsAdapter(data: CarePlanSymptomModel) {
        model = data
        // The JSONObject constructor throws JSONException if symptomString is not a JSON object,
        // and in that case neither field is refreshed from this response.
        json = JSONObject(data.symptomString)
        // getJSONArray throws JSONException when "Emotions" is missing or is not an array, so a
        // response without it stops here before the adapter is built.
        Log.d("data",json.getJSONArray("Emotions").length().toString())


        // The adapter receives the fixed catalogue of options plus the loaded JSON. The catalogue
        // is the same on every call, so only the JSON varies between dates and half-days.
        val adapter =
            CarePlanSymptomsAdapter(
                this,
                getTrackingData(json),
                json
            )
        // A new layout manager and a new adapter are set on each response, which replaces whatever
        // the list showed for the previous date or half-day.
        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        adapter.notifyDataSetChanged()
        hideProgress()

    }

   /**
    * Builds a fresh catalogue on every call, without reading its argument. It adds 29 options in a
    * fixed order, and the adapter receives them in that order.
    */
   public fun getTrackingData(data: JSONObject): ArrayList<TrackOptionModel> {

        // Filled in groups below. Insertion order is list order, so moving an add call moves that
        // option in the list.
        val trackingDataArray: ArrayList<TrackOptionModel> = arrayListOf()

       //Bleeding
       val bleeding: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
           // Each value begins unselected (false), here and in every group below.
           add(TrackingValuesModel("Light",false))
           add(TrackingValuesModel("Medium",false))
           add(TrackingValuesModel("Heavy",false))
           add(TrackingValuesModel("Spotting",false))
       }

       //CollectionMethods Data
       val collectionData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
           add(TrackingValuesModel("Tampon",false))
           add(TrackingValuesModel("Pad",false))
           add(TrackingValuesModel("Panty Liner",false))
           add(TrackingValuesModel("Menstrual Cup",false))
       }

       // Only these first two options are built with true as the second argument; every option
       // added after them gets false.
       trackingDataArray.add(TrackOptionModel("Bleeding",true,bleeding))
       trackingDataArray.add(TrackOptionModel("Collection Method",true,collectionData))
        // Craving
        val cravingData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Sweet",false))
            add(TrackingValuesModel("Salty",false))
            add(TrackingValuesModel("Carbs",false))
            add(TrackingValuesModel("Cholocate",false))
        }
        //Digestion
        val digestionData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Great",false))
            add(TrackingValuesModel("Bloated",false))
            add(TrackingValuesModel("Nauseated",false))
            add(TrackingValuesModel("Gassy",false))
        }
        //Fluids
        val fluidData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Egg-white",false))
            add(TrackingValuesModel("Sticky",false))
            add(TrackingValuesModel("Creamy",false))
            add(TrackingValuesModel("Atypical",false))
        }
        //Hair
        val hairData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Good",false))
            add(TrackingValuesModel("Bad",false))
            add(TrackingValuesModel("Oily",false))
            add(TrackingValuesModel("Dry",false))
        }

        //Pain
        val painData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Cramps",false))
            add(TrackingValuesModel("Headache",false))
            add(TrackingValuesModel("Ovulation",false))
            add(TrackingValuesModel("Tender Breasts",false))
        }

        //Skin
        val skinData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Good",false))
            add(TrackingValuesModel("Oily",false))
            add(TrackingValuesModel("Dry",false))
            add(TrackingValuesModel("Acne",false))
        }
        //stool
        val stoolData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Great",false))
            add(TrackingValuesModel("Normal",false))
            add(TrackingValuesModel("Constipated",false))
            add(TrackingValuesModel("Diarrhea",false))
        }
        //temperature
        val temperatureData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("70",false))
        }
        //weight
        val weightData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("87",false))
        }

        // These eight groups follow Bleeding and Collection Method.
        trackingDataArray.add(TrackOptionModel("Craving",false,cravingData))
        trackingDataArray.add(TrackOptionModel("Digestion",false,digestionData))
        trackingDataArray.add(TrackOptionModel("Fluid",false,fluidData))
        trackingDataArray.add(TrackOptionModel("Hair",false,hairData))
        trackingDataArray.add(TrackOptionModel("Pain",false,painData))
        trackingDataArray.add(TrackOptionModel("Skin",false,skinData))
        trackingDataArray.add(TrackOptionModel("Stool",false,stoolData))
        // Temperature holds a single value, unlike the four-value groups.
        trackingDataArray.add(TrackOptionModel("Temperature",false,temperatureData))

        val emotionData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Happy",false))
            add(TrackingValuesModel("Sensitive",false))
            add(TrackingValuesModel("Sad",false))
            add(TrackingValuesModel("PMS",false))
        }
        val energyData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Energized",false))
            add(TrackingValuesModel("High",false))
            add(TrackingValuesModel("Low",false))
            add(TrackingValuesModel("Exhausted",false))
        }

        val mentalData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Focused",false))
            add(TrackingValuesModel("Distracted",false))
            add(TrackingValuesModel("Calm",false))
            add(TrackingValuesModel("Stressed",false))
        }

        val motivationData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Motivated",false))
            add(TrackingValuesModel("Unmotivated",false))
            add(TrackingValuesModel("Productive",false))
            add(TrackingValuesModel("Unproductive",false))
        }

        val sleepData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("0 to 13 Hours",false))
            add(TrackingValuesModel("3 to 6 Hours",false))
            add(TrackingValuesModel("6 to 9 Hours",false))
            add(TrackingValuesModel("9 Hours or More",false))
        }

        val socialData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Conflict",false))
            add(TrackingValuesModel("Supportive",false))
            add(TrackingValuesModel("Sociable",false))
            add(TrackingValuesModel("Withdrawn",false))
        }

        // Six groups are added here, after Temperature.
        trackingDataArray.add(TrackOptionModel("Emotions",false,emotionData))
        trackingDataArray.add(TrackOptionModel("Energy",false,energyData))
        trackingDataArray.add(TrackOptionModel("Mental",false,mentalData))
        trackingDataArray.add(TrackOptionModel("Motivation",false,motivationData))
        trackingDataArray.add(TrackOptionModel("Sleep",false,sleepData))
        trackingDataArray.add(TrackOptionModel("Social",false,socialData))


        // Appointment
        val appointmentData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("OB/GYN",false))
            add(TrackingValuesModel("Vacation",false))
            add(TrackingValuesModel("Doctor",false))
            add(TrackingValuesModel("Date",false))
        }
        //exercise
        val exerciseData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Running",false))
            add(TrackingValuesModel("Yoga",false))
            add(TrackingValuesModel("Biking",false))
            add(TrackingValuesModel("Swimming",false))
        }
        //meditation
        val meditationData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Focused",false))
        }

        //Party
        val partyData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Drinks",false))
            add(TrackingValuesModel("Cigarettes",false))
            add(TrackingValuesModel("Hangover",false))
            add(TrackingValuesModel("Big Night",false))
        }

        //Sex
        val sexData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Unprotected",false))
            add(TrackingValuesModel("Protected",false))
            add(TrackingValuesModel("High Sex Drive",false))
            add(TrackingValuesModel("Withdrawal",false))
        }
        // Five groups are added here, after Social.
        trackingDataArray.add(TrackOptionModel("Appointment",false,appointmentData))
        trackingDataArray.add(TrackOptionModel("Exercise",false,exerciseData))
        // Meditation holds a single value.
        trackingDataArray.add(TrackOptionModel("Meditation",false,meditationData))
        trackingDataArray.add(TrackOptionModel("Party",false,partyData))
        trackingDataArray.add(TrackOptionModel("Sex",false,sexData))
        // Ailment
        val ailmentData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Fever",false))
            add(TrackingValuesModel("Cold/Flu",false))
            add(TrackingValuesModel("Allergy",false))
            add(TrackingValuesModel("Injury",false))
        }
        //IUD
        val IUDData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Thread Checked",false))
            add(TrackingValuesModel("Inserted",false))
            add(TrackingValuesModel("Removed",false))
        }
        //injection
        val injectionData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Administered",false))
        }
        //medication
        val medicationData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Pain",false))
            add(TrackingValuesModel("Cold/Flu",false))
            add(TrackingValuesModel("Antibiotic",false))
            add(TrackingValuesModel("Antihistamine",false))
        }

        //patch
        val patchData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Removed",false))
            add(TrackingValuesModel("Replaced",false))
            add(TrackingValuesModel("Removed Late",false))
            add(TrackingValuesModel("Replaced Late",false))
        }

        //pill
        val pillData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Taken",false))
            add(TrackingValuesModel("Late",false))
            add(TrackingValuesModel("Missed",false))
            add(TrackingValuesModel("Double",false))
        }

        //ring
        val ringData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Removed",false))
            add(TrackingValuesModel("Replaced",false))
            add(TrackingValuesModel("Removed Late",false))
            add(TrackingValuesModel("Replaced Late",false))
        }
        //tests
        val testsData: ArrayList<TrackingValuesModel> = arrayListOf<TrackingValuesModel>().apply {
            add(TrackingValuesModel("Ovulation Test Pos.",false))
            add(TrackingValuesModel("Ovulation Test Neg.",false))
            add(TrackingValuesModel("Pregnancy Test Pos.",false))
            add(TrackingValuesModel("Pregnancy Test Neg.",false))
        }

        // The last eight groups close the list; IUD has three values and Injection has one.
        trackingDataArray.add(TrackOptionModel("Ailment",false,ailmentData))
        trackingDataArray.add(TrackOptionModel("IUD",false,IUDData))
        trackingDataArray.add(TrackOptionModel("Injection",false,injectionData))
        trackingDataArray.add(TrackOptionModel("Medication",false,medicationData))
        trackingDataArray.add(TrackOptionModel("Patch",false,patchData))
        trackingDataArray.add(TrackOptionModel("Pill",false,pillData))
        trackingDataArray.add(TrackOptionModel("Ring",false,ringData))
        trackingDataArray.add(TrackOptionModel("Tests",false,testsData))

    // The returned list holds only the options added above, in the order they were added.
    return  trackingDataArray
    }

}
