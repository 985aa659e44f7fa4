/*
 * Shows a user's body temperature readings from Firebase as a column chart over a chosen range. A
 * radio group offers today, 30 days, 90 days, one year and a custom range. Each choice, each date
 * pick and the first load in addComponent end in generateDefaultData with a start, an end and a
 * type code. That method fetches readings keyed by millisecond timestamp and fills the shared
 * values and xAxisLabel lists with one column per hour (type 1) or per day (types 2 to 4), using
 * zero where no reading exists. A query counter lets only the newest request redraw the chart.
 */
package com.obrira.android.activity

import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Column
import lecho.lib.hellocharts.model.ColumnChartData
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue
import lecho.lib.hellocharts.model.SubcolumnValue
import lecho.lib.hellocharts.view.ColumnChartView
import me.moallemi.tools.daterange.date.rangeTo

/**
 * The injectView, addComponent and showEmptyView overrides come from BaseActivity; injectView and
 * showEmptyView do nothing here.
 */
class FitTemperatureActivity : BaseActivity() {

    /**
     * Set only inside a query reply, so reading it before the first reply arrives throws.
     */
    lateinit var previewData: ColumnChartData

    private var pieChartData: PieChartData? = null
    private var pieChartData1: PieChartData? = null
    private var pieChartData2: PieChartData? = null
    private lateinit var pieData: ArrayList<SliceValue>
    private lateinit var pieData1: ArrayList<SliceValue>
    private lateinit var pieData2: ArrayList<SliceValue>

    lateinit var start_date:String
    lateinit var end_date: String
    private var rootView:View?=null
    /**
     * Holds one bar height per column. It is index-aligned with xAxisLabel, so the k-th value and
     * the k-th label belong to the same column.
     */
    val values: MutableList<SubcolumnValue> = ArrayList()
    val xAxisLabel = ArrayList<AxisValue>()
    lateinit var colors_array:ArrayList<Int>
    lateinit var db: FirebaseDatabase
    /**
     * Counts chart requests; each reply compares its own number against this to decide whether it
     * is still the newest.
     */
    private var queryCount = 0


    override fun injectView() {

    }

    override fun addComponent() {

        colors_array = ArrayList<Int>()
        db= FirebaseDatabase.getInstance()

        val rangeMenu = findViewById<RadioGroup>(R.id.radio_menu1)
        rangeMenu.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // The idx below is the button's position in the group, so the layout's child order
                // decides which range each option means. checkedId must name a RadioButton child,
                // or the cast fails.
                val radioButton = group!!.findViewById<View>(checkedId) as RadioButton
                val idx = group.indexOfChild(radioButton)

                if (idx == 0) {

                    val customLayout: LinearLayout = findViewById(R.id.custom_layout1)
                    customLayout.setVisibility(View.GONE)

                    // The date fields show yesterday to today, but the query built below covers
                    // only today from midnight.
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DATE, -1)
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val calendar2 = Calendar.getInstance()

                    val date_from: EditText = findViewById(R.id.date_from_ratings)
                    date_from.setText(sdf.format(calendar.getTime()))

                    val date_to: EditText = findViewById(R.id.date_to_ratings)
                    date_to.setText(sdf.format(calendar2.getTime()))


                    start_date = sdf.format(calendar.getTime())
                    end_date = sdf.format(calendar2.getTime())

                    val calFrm = Calendar.getInstance()

                    calFrm.set(Calendar.HOUR_OF_DAY, 0)
                    calFrm.set(Calendar.MINUTE, 0)
                    calFrm.set(Calendar.SECOND, 0)

                    // This runs from today at 00:00:00 to tomorrow at 00:00:00. Adding a DATE
                    // rather than a fixed 24 hours keeps the end on midnight across a
                    // daylight-saving change.
                    val startTimestamp = calFrm.timeInMillis
                    calFrm.add(Calendar.DATE, 1)
                    val endTimestamp = calFrm.timeInMillis

                    generateDefaultData(startTimestamp,endTimestamp,1)


                } else if (idx == 1) {

                    val customLayout: LinearLayout = findViewById(R.id.custom_layout1)
                    customLayout.setVisibility(View.GONE)
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DATE, -30)
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val calendar2 = Calendar.getInstance()

                    val date_from: EditText = findViewById(R.id.date_from_ratings)
                    date_from.setText(sdf.format(calendar.getTime()))

                    val date_to: EditText = findViewById(R.id.date_to_ratings)
                    date_to.setText(sdf.format(calendar2.getTime()))


                    start_date = sdf.format(calendar.getTime())
                    end_date = sdf.format(calendar2.getTime())

                    val calFrm = Calendar.getInstance()
                    calFrm.time = Date()

                    // Despite the name this is now, the later bound; calFrm is then moved back.
                    var startTimestamp = calFrm.timeInMillis
                    calFrm.add(Calendar.DATE, -30)
                    val endTimestamp = calFrm.timeInMillis

                    // calFrm was moved back, so endTimestamp is the earlier bound and must go
                    // first. With now at 10:00 on the 31st, the query runs from 10:00 on the 1st
                    // to 10:00 on the 31st.
                    generateDefaultData(endTimestamp,startTimestamp,2)

                } else if (idx == 2) {
                    val customLayout: LinearLayout = findViewById(R.id.custom_layout1)
                    customLayout.setVisibility(View.GONE)
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DATE, -90)
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val calendar2 = Calendar.getInstance()

                    val date_from: EditText = findViewById(R.id.date_from_ratings)
                    date_from.setText(sdf.format(calendar.getTime()))

                    val date_to: EditText = findViewById(R.id.date_to_ratings)
                    date_to.setText(sdf.format(calendar2.getTime()))


                    start_date = sdf.format(calendar.getTime())
                    end_date = sdf.format(calendar2.getTime())

                    val calFrm = Calendar.getInstance()
                    calFrm.time = Date()

                    var startTimestamp = calFrm.timeInMillis
                    calFrm.add(Calendar.DATE, -90)
                    val endTimestamp = calFrm.timeInMillis

                    // As with the 30-day option, the earlier instant, 90 days before now, is
                    // passed first.
                    generateDefaultData(endTimestamp,startTimestamp,3)

                } else if (idx == 3) {
                    val customLayout: LinearLayout = findViewById(R.id.custom_layout1)
                    customLayout.setVisibility(View.GONE)
                    val calendar = Calendar.getInstance()
                    calendar.add(Calendar.DATE, -365)
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val calendar2 = Calendar.getInstance()

                    val date_from: EditText = findViewById(R.id.date_from_ratings)
                    date_from.setText(sdf.format(calendar.getTime()))

                    val date_to: EditText = findViewById(R.id.date_to_ratings)
                    date_to.setText(sdf.format(calendar2.getTime()))


                    start_date = sdf.format(calendar.getTime())
                    end_date = sdf.format(calendar2.getTime())

                    val calFrm = Calendar.getInstance()
                    calFrm.time = Date()

                    var startTimestamp = calFrm.timeInMillis
                    // Going back one calendar year covers 365 or 366 days, while the date field
                    // above always steps back exactly 365 days.
                    calFrm.add(Calendar.YEAR, -1)
                    val endTimestamp = calFrm.timeInMillis

                    generateDefaultData(endTimestamp,startTimestamp,4)


                } else if (idx == 4) {
                    val customLayout: LinearLayout = findViewById(R.id.custom_layout1)
                    // The custom option only reveals the date fields; picking a date charts the
                    // range they show.
                    customLayout.setVisibility(View.VISIBLE)
                }


            }

        })



        // cal and cal2 hold the picked from and to dates. Both start at the moment addComponent
        // runs, and the pickers change only year, month and day, so that time of day is kept.
        val cal = Calendar.getInstance()

        val cal2 = Calendar.getInstance()

        val layoutManager = LinearLayoutManager(this)

        val date_from: EditText = findViewById(R.id.date_from_ratings)
        val date_to: EditText = findViewById(R.id.date_to_ratings)
        var date: DatePickerDialog.OnDateSetListener? = null
        var date2: DatePickerDialog.OnDateSetListener? = null
        // The from-picker fills date_from, refreshes start_date and end_date from both calendars,
        // then charts the range.
        date = DatePickerDialog.OnDateSetListener({ view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            date_from.setText(sdf.format(cal.getTime()))
            start_date = sdf.format(cal.getTime())
            end_date = sdf.format(cal2.getTime())
            loadPickedRange()
        })
        // The to-picker does the same for date_to, so whichever field changes, both strings
        // reflect the latest picks.
        date2 = DatePickerDialog.OnDateSetListener({ view, year, monthOfYear, dayOfMonth ->
            cal2.set(Calendar.YEAR, year)
            cal2.set(Calendar.MONTH, monthOfYear)
            cal2.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            date_to.setText(sdf.format(cal2.getTime()))
            start_date = sdf.format(cal.getTime())
            end_date = sdf.format(cal2.getTime())
            loadPickedRange()
        })
        date_from.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val calendar = Calendar.getInstance()
                // The dialog opens on yesterday, which matches the from field's initial text.
                calendar.add(Calendar.DATE, -1)

                val datePickerDialog = DatePickerDialog(
                    this@FitTemperatureActivity, date, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                )
                // the start date may not be later than the chosen end date
                datePickerDialog.datePicker.maxDate = cal2.timeInMillis

                datePickerDialog.show()


            }
        })
        date_to.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog opens on cal2's date, which is the last picked end day or the day
                // addComponent ran.
                val datePickerDialog = DatePickerDialog(
                    this@FitTemperatureActivity, date2, cal2.get(Calendar.YEAR),
                    cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH)
                )
                // The cap is now, so the end can move earlier or later up to today.
                datePickerDialog.datePicker.maxDate = Calendar.getInstance().timeInMillis
                datePickerDialog.show()

            }
        })

        // The initial field text, yesterday to today, is the same as option 0 sets.
        val calendar3 = Calendar.getInstance()
        calendar3.add(Calendar.DATE, -1)
        val sdf1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar4 = Calendar.getInstance()

        val date_from2: EditText = findViewById(R.id.date_from_ratings)
        date_from2.setText(sdf1.format(calendar3.getTime()))

        val date_to2: EditText = findViewById(R.id.date_to_ratings)
        date_to2.setText(sdf1.format(calendar4.getTime()))


        pieData = ArrayList()
        pieData1 = ArrayList()
        pieData2 = ArrayList()

        start_date = sdf1.format(calendar3.getTime())
        end_date = sdf1.format(calendar4.getTime())


        // The first chart is today's hourly view with option 0's bounds, so the screen has data
        // before any option is checked.
        val calFrm = Calendar.getInstance()

        calFrm.set(Calendar.HOUR_OF_DAY, 0)
        calFrm.set(Calendar.MINUTE, 0)
        calFrm.set(Calendar.SECOND, 0)

        val startTimestamp = calFrm.timeInMillis
        calFrm.add(Calendar.DATE, 1)
        val endTimestamp = calFrm.timeInMillis

        generateDefaultData(startTimestamp,endTimestamp,1)
    }

    /** Charts the days the two fields show: the whole from day through the whole to day. */
    private fun loadPickedRange() {
        // Type 2 makes the result daily columns labelled by day and month name, as for the 30-day
        // option.
        val (from, to) = pickedDays()
        generateDefaultData(from, to, 2)
    }

    private fun setUpToolbar() {
        val tv = findViewById<AppCompatTextView>(R.id.toolbarTitle)
        tv.text = resources.getString(R.string.body_temperature)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }

    override fun showEmptyView(msg: String) {

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The content view must be set first because addComponent and setUpToolbar look up views. A
     * callLog failure is swallowed so it cannot stop the screen from opening.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temperature_analytics)
        try {
            this.callLog("IN", "RatingsView")
        } catch (e: Exception) {
        }
        addComponent()
        setUpToolbar()
    }

    /**
     * Logs OUT on every pause, while IN is logged only in onCreate, so a resume after a pause logs
     * no IN.
     */
    override fun onPause() {
        super.onPause()
        try {
            this@FitTemperatureActivity.callLog("OUT", "RatingsView")
        } catch (e: Exception) {
        }
    }

    fun getRandomColor(): Int {
        val rnd = Random()
        // Alpha 255 makes the color fully opaque, and nextInt(256) gives each channel 0 to 255.
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
    }



    /**
     * Builds a Firebase query over startTime..endTime and, on reply, turns the readings into
     * columns. The type is passed on to getDateCurrentTimeZone for label formats, so callers must
     * pass the earlier instant first.
     */
    private fun generateDefaultData(startTime:Long, endTime:Long, type:Int) {

        // The hh pattern is 12-hour with no am/pm marker and is used only for these log lines.
        val s = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
        // The count is incremented before it is captured. If the 30-day option is picked and then
        // the 90-day one, they get ids n and n+1, and a late reply for n is dropped.
        val queryId = ++queryCount
        // The lists are cleared when the request is made, not when the reply comes. The newest
        // reply is the one that fills them.
        xAxisLabel.clear()
        values.clear()
        Log.i("TAG", "Range Start: " + s.format(startTime))
        Log.i("TAG", "Range End: " + s.format(endTime))

        // Readings sit under the user's id, keyed by timestamp strings. startAt and endAt are
        // inclusive and compare keys as strings, which matches numeric order only while keys and
        // bounds have the same digit count.
        db.getReference("boody-temperature").child(mPref.id.toString())
            .orderByKey()
            .startAt(startTime.toString())
            .endAt(endTime.toString())
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // A reply from a superseded request leaves the chart and the lists untouched.
                    if (queryId != queryCount) return
                    Log.d("mubi", dataSnapshot.toString())

                    var columns = mutableListOf<Column>()
                    columns.clear()
                    var listTotalTemp=ArrayList<Float>()
                    var listTotalTempDate=ArrayList<Long>()
                    for (data in dataSnapshot.getChildren()) {

                        // Each child needs a numeric value field and a key that parses as a Long,
                        // or the conversion throws. Both lists are filled in key order, so index k
                        // pairs a temperature with its time.
                        listTotalTemp.add(data.child("value").value.toString().toFloat())
                        listTotalTempDate.add(data.key.toString().toLong())
                        Log.d("data--", dataSnapshot.toString())


                    }

                    // Type 1 builds hourly columns and types 2, 3 and 4 build daily columns. Any
                    // other type adds no values, so the chart gets one empty column.
                    if (type==1){

                        val instant = Calendar.getInstance()
                        instant.timeInMillis = startTime
                        // HH is the 24-hour pattern, so the parsed hour runs 0 to 23 and lines up
                        // with the loop.
                        val s1 = SimpleDateFormat("HH-mm-ss")

                        // column position on the x axis
                        var innerCount = 0
                        // This always builds 24 columns, one per hour of the day, and buckets
                        // readings only by clock hour whatever their date.
                        for (i in 0..(23)) {



                            var recordMatched = false
                            // position of the reading in the fetched lists
                            var tempIndex = 0

                            for (j in listTotalTempDate) {
                                Log.d("mubi-d", s1.parse(s1.format(j)).toString())
                                // Formatting to HH-mm-ss and parsing back drops the date, leaving
                                // a Date whose hour is the reading's local hour. A reading at
                                // 14:05:10 gives 14 and fills column 14.
                                val time = s1.parse(s1.format(j))

                                // Because of the break, only the first reading in key order counts
                                // for each hour; later readings in the same hour are not shown.
                                if (time.hours == i) {

                                    xAxisLabel.add(AxisValue(innerCount.toFloat(),i.toString().toCharArray()))
                                    values.add(SubcolumnValue(listTotalTemp.get(tempIndex),resources.getColor(R.color.homeptal_mainColor)))

                                    recordMatched = true

                                    break
                                }

                                tempIndex++
                            }
                            // An hour with no reading still gets a label and a zero bar, so column
                            // positions stay 0 to 23.
                            if (!recordMatched) {

                                xAxisLabel.add(AxisValue(innerCount.toFloat(),i.toString().toCharArray()))
                                values.add(SubcolumnValue(0.0f,resources.getColor(R.color.homeptal_mainColor)))
                            }
                            innerCount++

                        }

                    }else if (type==2||type==3||type==4){
                        val instant = Calendar.getInstance()
                        instant.timeInMillis = startTime


                        // This shadows the log formatter above with a day-only pattern in the
                        // default zone.
                        val s = SimpleDateFormat("dd-MM-yyyy")
                        // Formatting and parsing again truncates to local midnight. A start at
                        // 10:00 on the 1st becomes 00:00 on the 1st, so whole days are compared.
                        val dt1 = s.parse(s.format(startTime))
                        val dt2 = s.parse(s.format(endTime))


                        // column position on the x axis
                        var innerCount = 0

                        // One column is added per date the range yields from dt1 to dt2.
                        for (i in dt1.rangeTo(dt2)) {

                            var recordMatched = false
                            // position of the reading in the fetched lists
                            var tempIndex = 0
                            for (j in listTotalTempDate) {

                                // Date equality compares milliseconds, so this matches only
                                // because both sides are truncated by the same formatter.
                                if (s.parse(s.format(j)) == i) {
                                    Log.d("mubi-d",s.parse(s.format(j)).toString())

                                     // The label comes from the reading's own timestamp in the
                                     // type's format: day/month name for 2, day number for 3,
                                     // month name alone for 4.
                                     xAxisLabel.add(AxisValue(innerCount.toFloat(),getDateCurrentTimeZone(j,type).toCharArray()))
                                    values.add(SubcolumnValue(listTotalTemp.get(tempIndex),resources.getColor(R.color.homeptal_mainColor)))

                                    recordMatched = true
                                    break
                                }
                                tempIndex++
                            }
                            if (!recordMatched) {

                                // An empty day is labelled from its own midnight and given a zero
                                // bar, so its position stays filled.
                                xAxisLabel.add(AxisValue(innerCount.toFloat(),getDateCurrentTimeZone(i.time,type).toCharArray()))
                                values.add(SubcolumnValue(0.0f,resources.getColor(R.color.homeptal_mainColor)))
                            }
                            innerCount++
                        }



                    }


                    // One column per value, so each stands over the x-axis label placed by
                    // innerCount.
                    for (value in values) {
                        val subcolumn = Column(mutableListOf(value))
                        subcolumn.setHasLabels(false)
                        columns.add(subcolumn)
                    }



                    val data = ColumnChartData(columns)

                    val axisY = Axis().setHasLines(true)
                        .setTextColor(resources.getColor(R.color.homeptal_mainColor))
                        .setLineColor(resources.getColor(R.color.homeptal_mainColor))
                    data.axisYLeft = axisY
                    data.axisXBottom= Axis()
                    data.axisXBottom.setValues(xAxisLabel)
                    data.axisXBottom.setLineColor(resources.getColor(R.color.homeptal_mainColor))


                    data.axisXBottom.setTextColor(resources.getColor(R.color.homeptal_mainColor))
                    data.setValueLabelsTextColor(resources.getColor(R.color.homeptal_mainColor))
                    // previewData gets its own ColumnChartData built from data; the chart below
                    // shows data itself.
                    previewData = ColumnChartData(data)

                    val previewX = findViewById<ColumnChartView>(R.id.chart)
                    // Zoom is turned off, so the axis stays at the full range that was built.
                    previewX.setZoomEnabled(false)
                    previewX.columnChartData = data


                }

                // A cancelled query only logs a warning, and the chart keeps what it last showed.
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w("TAG", "loadPost:onCancelled", databaseError.toException())
                }
            })
    }

    /**
     * The timestamp is moved forward by the default zone's offset for that instant and then
     * formatted in UTC.
     */
    fun getDateCurrentTimeZone(timestamp: Long,type: Int): String {
        // Any exception while formatting returns an empty label instead.
        try {
            val calendar = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            calendar.timeInMillis = timestamp
            // The timestamp is shifted by the offset the default zone has at that instant. With an
            // offset of +2 hours, a reading at 23:30 UTC becomes 01:30 UTC the next day, which is
            // the local wall-clock time.
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.timeInMillis))
            var sdf: SimpleDateFormat? = null
            if (type==1){

                sdf = SimpleDateFormat("hh")
            }else if (type==2){

                sdf = SimpleDateFormat("dd/MMMM")
            }else if (type==3){

                sdf = SimpleDateFormat("dd")
            }else if (type==4){

                sdf = SimpleDateFormat("MMMM")
            }else{
                sdf = SimpleDateFormat("dd-MMMM")
            }

            // Formatting in UTC keeps the offset from being applied a second time, so the shifted
            // time prints as local time.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val format1 = sdf.format(calendar.time)
            return format1
        } catch (e: Exception) {
        }

        // Reached only after an exception, so that column's label is blank.
        return ""

    }



}
