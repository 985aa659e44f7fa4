/*
 * Shows the signed-in user's blood-pressure readings as a line chart over a chosen period.
 * onCreate inflates the layout and calls addComponent, which wires a radio group and two date
 * pickers and then loads today's data. Each choice turns into a pair of millisecond bounds and a
 * type code for generateDefaultData: 1 for today by hour, 2 for 30 days or a picked range, 3 for
 * 90 days and 4 for a year. generateDefaultData runs a one-shot Firebase query and rebuilds the
 * shared lists values, xAxisLabel and pointColors slot by slot. It then redraws chart1 through
 * setupChart, which reads those lists, while getDateCurrentTimeZone formats the axis labels for
 * each type.
 */
package com.obrira.android.activity

import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioButton

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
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

import kotlin.ranges.ClosedRange

import kotlinx.android.synthetic.main.activity_blood_pressure_analytics.*

import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue

import me.moallemi.tools.daterange.date.rangeTo

import org.joda.time.LocalDate

class FitBloodPressureActivity : BaseActivity() {

    private var rootView: View? = null
    lateinit var previewData: LineChartData
    private var pieChartData1: PieChartData? = null
    private var pieChartData2: PieChartData? = null
    private var pieChartData: PieChartData? = null
    private lateinit var pieData: ArrayList<SliceValue>
    private lateinit var pieData2: ArrayList<SliceValue>
    private lateinit var pieData1: ArrayList<SliceValue>
    lateinit var colors_array: ArrayList<Int>
    lateinit var db: FirebaseDatabase
    /**
     * Set to yyyy-MM-dd strings on every range change, in addComponent and in both date listeners;
     * as lateinit they must be assigned before any read, which addComponent does at its end.
     */
    lateinit var start_date: String
    lateinit var end_date: String
    var myColor: Int = 0
    /**
     * Chart entries rebuilt by each query result; a filled slot adds two entries and an empty slot
     * adds one, all sharing that slot's x index.
     */
    val values: MutableList<Entry> = mutableListOf()
    /**
     * One label per slot, indexed by slot number, so setupChart's IndexAxisValueFormatter can map
     * x value m to xAxisLabel[m].
     */
    val xAxisLabel = ArrayList<String>()
    val lines: MutableList<Line> = mutableListOf()
    /**
     * Circle colours handed to the chart, appended once per entry in values, so index i colours
     * values[i].
     */
    val pointColors: MutableList<Int> = mutableListOf()

    override fun addComponent() {
        colors_array = ArrayList()
        db = FirebaseDatabase.getInstance()
        myColor = resources.getColor(R.color.transparant)
        // The case is chosen by the checked button's position in the group, not by its id, so
        // reordering the buttons in the layout changes which range each one loads.
        radio_menu1.setOnCheckedChangeListener { radioGroup, i ->
            val radioButton = radioGroup.findViewById<View>(i) as RadioButton
            val checkedIndex = radioGroup.indexOfChild(radioButton)

            when (checkedIndex) {
                0 -> {
                    custom_layout1.visibility = View.GONE

                    val today = Calendar.getInstance()
                    today.add(Calendar.DATE, -1)
                    val myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val toCalendar = Calendar.getInstance()
                    date_from_ratings!!.setText(myFormat.format(today.time))
                    date_to_ratings!!.setText(myFormat.format(toCalendar.time))

                    start_date = myFormat.format(today.time)
                    end_date = myFormat.format(toCalendar.time)

                    // The fields above show yesterday to today, but the query covers local
                    // midnight today up to the same wall time one day later, e.g. 00:00:00 today
                    // to 00:00:00 tomorrow.
                    var today1 = Calendar.getInstance()
                    // Calendar.HOUR_OF_DAY is the 24-hour field, so this starts at midnight.
                    // Milliseconds are not cleared.
                    today1!![Calendar.HOUR_OF_DAY] = 0
                    today1!![Calendar.MINUTE] = 0
                    today1!![Calendar.SECOND] = 0
                    var time = today1!!.timeInMillis

                    today1!!.add(Calendar.DATE, +1)
                    var time_end = today1!!.timeInMillis

                    generateDefaultData(time, time_end,1)
                }
                1 -> {
                    custom_layout1.visibility = View.GONE

                    val today = Calendar.getInstance()
                    today.add(Calendar.DATE, -30)
                    val myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val toCalendar = Calendar.getInstance()
                    date_from_ratings!!.setText(myFormat.format(today.time))
                    date_to_ratings!!.setText(myFormat.format(toCalendar.time))

                    start_date = myFormat.format(today.time)
                    end_date = myFormat.format(toCalendar.time)

                    var today1 = Calendar.getInstance()
                    val c = Calendar.getInstance()
                    c.time = Date()
                    var time_end = c.timeInMillis

                    // The start is this moment 30 days ago, not midnight, so readings earlier on
                    // that first day fall outside the query even though the daily loop still makes
                    // a slot for that day.
                    today1!!.add(Calendar.DATE, -30)
                    var time_start = today1!!.timeInMillis

                    // Queries the last 30 days to now and draws daily slots.
                    generateDefaultData(time_start, time_end,2)
                }
                2 -> {
                    custom_layout1.visibility = View.GONE

                    val today = Calendar.getInstance()
                    today.add(Calendar.DATE, -90)
                    val myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val toCalendar = Calendar.getInstance()
                    date_from_ratings!!.setText(myFormat.format(today.time))
                    date_to_ratings!!.setText(myFormat.format(toCalendar.time))

                    start_date = myFormat.format(today.time)
                    end_date = myFormat.format(toCalendar.time)

                    var today1 = Calendar.getInstance()
                    var c = Calendar.getInstance()
                    c.time = Date()
                    var time_end = c.timeInMillis

                    today1!!.add(Calendar.DATE, -90)
                    var time_start = today1!!.timeInMillis

                    // Queries the last 90 days to now and draws daily slots.
                    generateDefaultData(time_start, time_end,3)
                }
                3 -> {
                    custom_layout1.visibility = View.GONE

                    val today = Calendar.getInstance()
                    today.add(Calendar.DATE, -365)
                    val myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val toCalendar = Calendar.getInstance()
                    date_from_ratings!!.setText(myFormat.format(today.time))
                    date_to_ratings!!.setText(myFormat.format(toCalendar.time))

                    start_date = myFormat.format(today.time)
                    end_date = myFormat.format(toCalendar.time)

                    var today1 = Calendar.getInstance()
                    val c = Calendar.getInstance()
                    c.time = Date()
                    var time_end = c.timeInMillis

                    today1!!.add(Calendar.YEAR, -1)
                    var time_start = today1!!.timeInMillis

                    generateDefaultData(time_start, time_end,4)
                }
                // Only reveals the custom date fields; nothing is queried until a date is picked.
                4 -> {
                    custom_layout1.visibility = View.VISIBLE
                }
            }
        }

        // Both calendars start at now and are shared by the two listeners and the two click
        // handlers, so each pick stays in effect for later picks of the other date.
        val fromCalendar = Calendar.getInstance()
        val toCalendar = Calendar.getInstance()
        val linearLayoutManager = LinearLayoutManager(this)
        // Only year, month and day are replaced, so the time of day stays the time the calendar
        // was created. Both strings are rewritten from both calendars before loading.
        val fromDate =
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    fromCalendar.set(Calendar.YEAR, year)
                    fromCalendar.set(Calendar.MONTH, monthOfYear)
                    fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    val myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    date_from_ratings!!.setText(myFormat.format(fromCalendar.time))
                    start_date = myFormat.format(fromCalendar.time)
                    end_date = myFormat.format(toCalendar.time)
                    loadPickedRange()
                }

        val toDate =
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                    toCalendar.set(Calendar.YEAR, year)
                    toCalendar.set(Calendar.MONTH, monthOfYear)
                    toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    val myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    date_to_ratings!!.setText(myFormat.format(toCalendar.time))
                    start_date = myFormat.format(fromCalendar.time)
                    end_date = myFormat.format(toCalendar.time)
                    loadPickedRange()
                }

        // The dialog opens on yesterday, and its maximum is read from toCalendar at click time, so
        // the from-date cannot be later than the chosen to-date.
        date_from_ratings!!.setOnClickListener {
            val cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            val datePickerDialog = DatePickerDialog(
                    this, fromDate, cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.datePicker.maxDate = toCalendar.timeInMillis;
            datePickerDialog.show();
        }

        date_to_ratings!!.setOnClickListener {
            val datePickerDialog = DatePickerDialog(this, toDate, toCalendar.get(Calendar.YEAR), toCalendar.get(Calendar.MONTH),
                    toCalendar.get(Calendar.DAY_OF_MONTH))
            // The limit is read at click time, so the to-date can be any day up to now.
            datePickerDialog.datePicker.maxDate = System.currentTimeMillis()
            datePickerDialog.show()
        }

        // The initial state matches radio case 0: the fields show yesterday to today and today's
        // hourly chart is loaded.
        val today = Calendar.getInstance()
        today.add(Calendar.DATE, -1)
        val myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val defaultToCalendar = Calendar.getInstance()
        date_from_ratings!!.setText(myFormat.format(today.time))
        date_to_ratings!!.setText(myFormat.format(defaultToCalendar.time))
        pieData = ArrayList<SliceValue>()
        pieData1 = ArrayList<SliceValue>()
        pieData2 = ArrayList<SliceValue>()
        start_date = myFormat.format(today.time)
        end_date = myFormat.format(defaultToCalendar.time)

        var today1 = Calendar.getInstance()
        today1!![Calendar.HOUR_OF_DAY] = 0
        today1!![Calendar.MINUTE] = 0
        today1!![Calendar.SECOND] = 0
        var time = today1!!.timeInMillis

        today1!!.add(Calendar.DATE, +1)
        var time_end = today1!!.timeInMillis

        generateDefaultData(time, time_end,1)
    }

    /** Charts the days the two fields show: the whole from day through the whole to day. */
    private fun loadPickedRange() {
        // Type 2 is used for any picked span, so labels use the dd/MMMM pattern whatever the
        // span's length.
        val (from, to) = pickedDays()
        generateDefaultData(from, to, 2)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun injectView() {

    }

    override fun showEmptyView(msg: String) {

    }


    /**
     * setContentView must come first, because addComponent and setUpToolbar reach views of this
     * layout; a failing callLog is ignored so it cannot stop setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blood_pressure_analytics)
        try {
            callLog("IN", "RatingsView")
        } catch (e: Exception) {
        }
        addComponent()
        setUpToolbar()
    }

    /**
     * Titles the toolbar, makes its navigation icon act as back, and hides the activity_main_redtv
     * image.
     */
    private fun setUpToolbar() {
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbarTitle)
        toolbarTitle.text = this.resources.getString(R.string.blood_pressure)

        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        val actMainRedtv = findViewById<AppCompatImageView>(R.id.activity_main_redtv)
        actMainRedtv.visibility = View.GONE
    }

    /**
     * Logs leaving the screen, with errors from callLog ignored as in onCreate.
     */
    override fun onPause() {
        super.onPause()
        try {
            callLog("OUT", "RatingsView")
        } catch (e: Exception) {
        }
    }


    /**
     * Alpha is fixed at 255, so the colour is opaque; each channel comes from nextInt(256), giving
     * 0 to 255 inclusive.
     */
    fun getRandomColor(): Int {
        val rnd = Random()
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
    }


    /**
     * Must run after values, xAxisLabel and pointColors are filled, because it applies pointColors
     * as circle colours and xAxisLabel as x-axis labels by index. Touch, drag, scale and zoom are
     * off, and only the left y axis is shown.
     */
    private fun setupChart(chart: LineChart, data: LineData, color: Int) {
        (data.getDataSetByIndex(0) as LineDataSet).setCircleColors(pointColors)

        chart.description.isEnabled = false

        chart.setDrawGridBackground(false)

        chart.setTouchEnabled(false)

        chart.setDragEnabled(false)
        chart.setScaleEnabled(false);

        chart.setPinchZoom(false);

        chart.setData(data)


        val l = chart.legend
        l.isEnabled = false


        chart.axisLeft.isEnabled = true
        chart.axisRight.isEnabled = false
        chart.xAxis.isEnabled = true


        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.textSize = 10f
        chart.setExtraOffsets(20f, 20f, 20f, 20f);
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabel)
    }

    /**
     * Returns an empty string for exactly 0, so the placeholder entry of an empty slot has no
     * value text, while any other value such as 80 goes to the base formatter.
     */
    class MyValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return if (value == 0f) {
                ""
            } else super.getFormattedValue(value)
        }
    }

    class MyBarDataSet(yVals: List<Entry?>?, label: String?) : LineDataSet(yVals, label) {
        override fun getColor(index: Int): Int {
            val y = getEntryForIndex(index).y
            val s1 = if (y < 0) -1 else if (y == 0f) 0 else 1
            return 0
        }
    }

    /**
     * from and to are epoch milliseconds matched against the record keys, and type selects hourly
     * slots (1) or daily slots (2, 3, 4) and the label pattern.
     */
    private fun generateDefaultData(from: Long, to: Long,type:Int) {
        // Reads children of blood-pressure/<mPref id> whose keys lie between the bounds' string
        // forms; the keys are later parsed as millisecond timestamps. The single-value listener
        // fires once and is not kept.
        db.getReference("blood-pressure").child(mPref.id.toString()).orderByKey().startAt(from.toString()).endAt(to.toString())
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        xAxisLabel.clear()
                        values.clear()
                        // d, s and diastolicTsList are filled in the same loop, so index i refers
                        // to the same reading in all three; the slot loops rely on this through
                        // min.
                        var d = mutableListOf<Float>()
                        var s = mutableListOf<Float>()
                        var diastolicTsList = mutableListOf<Long>()

                        for (snapshot in dataSnapshot!!.children) {
                            Log.d("bpdata", "${snapshot.key}")
                            // Each child must hold numeric diastolic-value and systolic-value
                            // fields; they are read through their string form and parsed with
                            // toFloat.
                            d.add("${snapshot.child("diastolic-value").value}".toFloat())
                            s.add("${snapshot.child("systolic-value").value}".toFloat())

                            diastolicTsList.add("${snapshot.key}".toLong())

                            Log.d("data--", "${snapshot.key}")

                        }
                        if (type == 1) {
                            var today1 = Calendar.getInstance()
                            today1!!.timeInMillis = from
                            // Formatting and parsing back with HH-mm-ss keeps only the local clock
                            // time, so .hours below gives the reading's hour in the device zone,
                            // e.g. 08:15:30 gives 8.
                            var dateFormat = SimpleDateFormat("HH-mm-ss")

                            var m = 0
                            // one x-axis slot per hour; a reading falling into that hour fills it, otherwise 0
                            for (hr in 0..23) {
                                var hasValue = false
                                var min = 0
                                // min counts the timestamps already checked, so at a match d[min]
                                // and s[min] belong to this reading.
                                for (snapshot in diastolicTsList) {
                                    Log.d("bpdata-d", dateFormat.parse(dateFormat.format(snapshot)).toString())

                                    var gmt1: Date = dateFormat.parse(dateFormat.format(snapshot))

                                    if (gmt1.hours == hr) {
                                        hasValue = true
                                        xAxisLabel.add(hr.toString())
                                        values.add(Entry(m.toFloat(), d.get(min)))
                                        values.add(Entry(m.toFloat(), s.get(min)))

                                        pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                        pointColors.add(resources.getColor(R.color.homeptal_mainColor))

                                        // Only the first, oldest reading in an hour is drawn. A
                                        // matched slot adds two entries at the same x (diastolic,
                                        // then systolic), e.g. 80 and 120 at an 08:xx reading give
                                        // Entry(8,80) and Entry(8,120).
                                        break
                                    }
                                    min++
                                }
                                if (!hasValue) {
                                    xAxisLabel.add(hr.toString())

                                    // An empty slot adds a single 0 entry, which MyValueFormatter
                                    // leaves unlabelled. pointColors gets one colour per entry
                                    // added, matching values.
                                    values.add(Entry(m.toFloat(), 0f))
                                    pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                }
                                // m is the slot index, equal to hr here. xAxisLabel gets exactly one
                                // label per slot, so IndexAxisValueFormatter finds the label at
                                // index m.
                                m++
                            }
                        }


                        if (type == 2 || type == 3 || type == 4) {
                            var today1 = Calendar.getInstance()
                            today1!!.timeInMillis = from
                            // Formatting and parsing back with dd-MM-yyyy drops the time of day,
                            // e.g. 14:05 on 3 March becomes 3 March 00:00, so a reading is matched
                            // to a day regardless of its hour.
                            var dateFormat = SimpleDateFormat("dd-MM-yyyy")
                            var start = dateFormat!!.parse(dateFormat!!.format(from))!!
                            var end = dateFormat!!.parse(dateFormat!!.format(to))
                            var m = 0

                            // one x-axis slot per day; a reading on that day fills it, otherwise 0
                            for (hr in start..end) {
                                var hasValue = false
                                var min = 0

                                for (snapshot in diastolicTsList) {

                                    if (dateFormat!!.parse(dateFormat!!.format(snapshot)) == hr) {
                                        Log.d("bpdata-d", dateFormat.parse(dateFormat!!.format(snapshot)).toString())

                                        hasValue = true
                                        // The label comes from the reading's own timestamp,
                                        // formatted with the pattern for this type.
                                        xAxisLabel.add(getDateCurrentTimeZone(snapshot, type))

                                        values.add(Entry(m.toFloat(), d.get(min)))

                                        values.add(Entry(m.toFloat(), s.get(min)))

                                        pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                        pointColors.add(resources.getColor(R.color.homeptal_mainColor))

                                        break
                                    }
                                    min++

                                }
                                if (!hasValue) {
                                    xAxisLabel.add(getDateCurrentTimeZone(hr.time, type))

                                    values.add(Entry(m.toFloat(), 0f))
                                    pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                }
                                m++
                            }
                        }
                        // Diastolic and systolic entries share one dataset. The line joins entries
                        // in list order, so within a filled slot it runs from the diastolic point
                        // to the systolic point before moving to the next slot.
                        var set1 = LineDataSet(values, "DataSet 1")

                        set1.fillColor = Color.RED

                        set1.colors = pointColors
                        set1.lineWidth = 1f
                        set1.enableDashedLine(1f, 1f, 1f)
                        set1.circleRadius = 3f
                        set1.setDrawCircleHole(false)
                        set1.circleHoleColor = resources.getColor(R.color.background_light)
                        set1.valueFormatter = MyValueFormatter()
                        set1.valueTextSize = 10f


                        // chart1 is reused between queries, so zoom, old values and the old label
                        // formatter are cleared and the view redrawn before the new data is
                        // attached.
                        chart1.fitScreen()
                        chart1.data?.clearValues()
                        chart1.xAxis?.valueFormatter=null
                        chart1.notifyDataSetChanged()
                        chart1.clear()
                        chart1.invalidate()
                        setupChart(chart1, LineData(set1), resources.getColor(R.color.homeptal_mainColor))
                    }

                    // On a cancelled read only a warning is logged; the chart keeps whatever it
                    // showed before.
                    override fun onCancelled(databaseError: DatabaseError) {
                        Log.w("TAG", "loadPost:onCancelled", databaseError.toException())
                    }
                })

    }

    /**
     * A member extension, so a..b on Joda LocalDate builds a DateProgression with step 1 only
     * inside this class.
     */
    operator fun LocalDate.rangeTo(other: LocalDate) = DateProgression(this, other)


    /**
     * Yields the start date, then dates stepDays apart, while they are not after the inclusive
     * end; e.g. 1 to 5 March with step 2 gives 1, 3 and 5 March.
     */
    class DateIterator(
            val startDate: LocalDate,
            val endDateInclusive: LocalDate,
            val stepDays: Int
    ) :
            Iterator<LocalDate> {
        private var currentDate = startDate

        // If the start is after the end, this is false at once and the iterator yields nothing.
        override fun hasNext() = currentDate <= endDateInclusive

        override fun next(): LocalDate {
            val next = currentDate
            currentDate = currentDate.plusDays(stepDays)
            return next
        }
    }

    /**
      Class representing the range between two dates.
     **/
    class DateProgression(
            override val start: LocalDate,
            override val endInclusive: LocalDate,
            val stepDays: Int = 1
    ) :
            Iterable<LocalDate>,
            ClosedRange<LocalDate> {
        /**
         * A new iterator is built on each call, so the same progression can be iterated more than
         * once.
         */
        override fun iterator(): Iterator<LocalDate> =
                DateIterator(start, endInclusive, stepDays)

        /**
         * Keeps both bounds and changes only the step, e.g. 1 to 7 March step 3 yields 1, 4 and 7
         * March.
         */
        infix fun step(days: Int) = DateProgression(start, endInclusive, days)
    }


    /**
     * Picks the pattern by type: hh (12-hour hour) for 1, dd/MMMM for 2, dd for 3, MMMM for 4, and
     * dd-MMMM for any other value. For example, a 14:30 reading on 5 March gives 02, 05/March, 05
     * or March. Month names follow the device's default locale, since no Locale is passed, and any
     * exception yields an empty label.
     */
    fun getDateCurrentTimeZone(timestamp: Long, type: Int): String {
        try {
            val calendar = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            calendar.timeInMillis = timestamp
            // The calendar is set to the device zone before formatting.
            calendar.timeZone = tz
            var sdf = SimpleDateFormat("dd-MMMM")
            if (type == 1) {
                sdf = SimpleDateFormat("hh")
            } else if (type == 2) {
                sdf = SimpleDateFormat("dd/MMMM")
            } else if (type == 3) {
                sdf = SimpleDateFormat("dd")
            } else if (type == 4) {
                sdf = SimpleDateFormat("MMMM")
            }
            val currenTimeZone = calendar.time as Date
            return sdf.format(currenTimeZone)
        } catch (e: Exception) {
        }

        return ""
    }
}
