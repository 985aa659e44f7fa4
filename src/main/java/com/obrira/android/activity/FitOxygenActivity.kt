/*
 * Shows a user's oxygen-saturation readings from Firebase Realtime Database as a line chart over a
 * chosen time range. A radio group or two date pickers set the range, and each choice runs a
 * single-value query on the user's node under "oxygen-saturation", whose child keys are
 * millisecond timestamps. When the result arrives, the shared lists values, xAxisLabel and
 * pointColors are rebuilt with one slot per hour of a day or per calendar day, and setupChart
 * draws them. onCreate must set the layout before addComponent, which wires the controls and loads
 * today's readings.
 */
package com.obrira.android.activity

import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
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
import kotlinx.android.synthetic.main.activity_oxygen_analytics.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TimeZone
import me.moallemi.tools.daterange.date.rangeTo
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue

/**
 * Screen state lives in fields, and both the query callback and setupChart read the same list
 * fields.
 */
class FitOxygenActivity : BaseActivity() {
        private var rootView: View? = null
    lateinit var previewData: LineChartData
        private var pieChartData: PieChartData? = null
        private var pieChartData1: PieChartData? = null
        private var pieChartData2: PieChartData? = null
        private var pieData: ArrayList<SliceValue>? = null
        private var pieData1: ArrayList<SliceValue>? = null
        private var pieData2: ArrayList<SliceValue>? = null
    lateinit var db: FirebaseDatabase
    /**
     * Filled with a new empty list in addComponent.
     */
    lateinit var colors_array: ArrayList<Int>
    /**
     * Holds the shown range start as yyyy-MM-dd text. Each radio option, each picker and the
     * initial load in addComponent rewrite it.
     */
    lateinit var start_date : String
    lateinit var end_date : String
    /**
     * Wires the range radio group and the two date pickers, then loads today's readings. It reads
     * synthetic layout views, so it must run after setContentView.
     */
    override fun addComponent() {
        colors_array = ArrayList<Int>()
        db = FirebaseDatabase.getInstance()
        // Option index decides the range: 0 today, 1 the last 30 days, 2 the last 90 days, 3 the
        // last year, 4 shows the custom range pickers without running a query.
        radio_menu1.setOnCheckedChangeListener(
            RadioGroup.OnCheckedChangeListener { group, checkedId ->
                val radioButton = group.findViewById<View>(checkedId) as RadioButton
                // The option is found by its position among the group's children, not by its view
                // id, so reordering the buttons in the layout changes which range each one loads.
                val idx: Int = group.indexOfChild(radioButton)
                when (idx) {
                    0 -> {
                        custom_layout1.setVisibility(View.GONE)
                        val calendar1 = Calendar.getInstance()

                        // The text fields show yesterday to today, while the query below covers
                        // today's midnight to the next midnight.
                        calendar1.add(Calendar.DATE, -1)

                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        val cal2 = Calendar.getInstance()

                        date_from_ratings.setText(sdf.format(calendar1.getTime()))
                        date_to_ratings.setText(sdf.format(cal2.getTime()))
                        start_date = sdf.format(calendar1.getTime());
                        end_date =  sdf.format(cal2.getTime());

                        val calendar = Calendar.getInstance()
                        // HOUR_OF_DAY, MINUTE and SECOND move the start to the beginning of the
                        // day, and the end is set one day later.
                        calendar[Calendar.HOUR_OF_DAY] = 0
                        calendar[Calendar.MINUTE] = 0
                        calendar[Calendar.SECOND] = 0
                        val starDate = calendar.timeInMillis
                        calendar.add(Calendar.DATE, 1)
                        //set end date to one day later
                        val endDate = calendar.timeInMillis
                        // Type 1 makes generateDefaultData build 24 hourly slots.
                        generateDefaultData(starDate, endDate, 1)
                    }
                    1 -> {
                        custom_layout1.setVisibility(View.GONE)
                        val calendar1 = Calendar.getInstance()

                        // The shown start is 30 days back. The query range below is computed again
                        // from a separate Calendar with the same offset.
                        calendar1.add(Calendar.DATE, -30)

                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        val date = Date()
                        val cal2 = Calendar.getInstance()

                        date_from_ratings.setText(sdf.format(calendar1.getTime()))
                        date_to_ratings.setText(sdf.format(cal2.getTime()))
                        start_date = sdf.format(calendar1.getTime())
                        end_date =  sdf.format(cal2.getTime());

                        val calendar = Calendar.getInstance()
                        calendar.setTime(date)
                        val endDate = calendar.timeInMillis
                        //set start date to 30 days before
                        calendar.add(Calendar.DATE, -30)
                        val startDate = calendar.timeInMillis
                        // Type 2 builds daily slots labelled dd/MMMM.
                        generateDefaultData(startDate, endDate, 2)
                    }
                    2 -> {
                        custom_layout1.setVisibility(View.GONE)
                        val calendar1 = Calendar.getInstance()

                        calendar1.add(Calendar.DATE, -90)

                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        val date = Date()
                        val cal2 = Calendar.getInstance()

                        date_from_ratings.setText(sdf.format(calendar1.getTime()))
                        date_to_ratings.setText(sdf.format(cal2.getTime()))
                        start_date = sdf.format(calendar1.getTime())
                        end_date =  sdf.format(cal2.getTime());

                        val calendar = Calendar.getInstance()
                        calendar.setTime(date)
                        val endDate = calendar.timeInMillis
                        //set start date to 90 days before
                        calendar.add(Calendar.DATE, -90)
                        val startDate = calendar.timeInMillis
                        // Type 3 builds daily slots labelled with the day of the month only.
                        generateDefaultData(startDate, endDate, 3)
                    }
                    3 -> {
                        custom_layout1.setVisibility(View.GONE)
                        val calendar1 = Calendar.getInstance()

                        calendar1.add(Calendar.DATE, -365)

                        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        val date = Date()
                        val cal2 = Calendar.getInstance()

                        date_from_ratings.setText(sdf.format(calendar1.getTime()))
                        date_to_ratings.setText(sdf.format(cal2.getTime()))
                        start_date = sdf.format(calendar1.getTime())
                        end_date =  sdf.format(cal2.getTime());

                        val calendar = Calendar.getInstance()
                        calendar.setTime(date)
                        val endDate = calendar.timeInMillis
                        //set start date to one year before
                        calendar.add(Calendar.YEAR, -1)
                        val startDate = calendar.timeInMillis
                        // Type 4 builds daily slots labelled with the month name.
                        generateDefaultData(startDate, endDate, 4)
                    }
                    4 -> {
                        // Only reveals the pickers. A query starts when a picker date is set.
                        custom_layout1.setVisibility(View.VISIBLE)
                    }
                }
            })
        // cal and cal2 hold the custom start and end. Both picker listeners and the start picker's
        // max-date limit capture them, so they persist between picks. Both begin at the current
        // moment.
        val cal  = Calendar.getInstance()
        val cal2  = Calendar.getInstance()

        val mlayoutManager = LinearLayoutManager(this)
        val date =
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, month)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // Only the date fields change, so cal keeps the time of day it had when created.
                val myFormat = "yyyy-MM-dd"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                date_from_ratings.setText(sdf.format(cal.time))
                start_date =  sdf.format(cal.time)
                // The end text is taken from cal2, which is still the current time if no end date
                // has been picked yet.
                end_date =  sdf.format(cal2.time)
                // Each pick reloads at once, even when only one end of the range has been chosen.
                loadPickedRange()
            }
        val date2 =
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                cal2.set(Calendar.YEAR, year)
                cal2.set(Calendar.MONTH, month)
                cal2.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val myFormat = "yyyy-MM-dd"
                val sdf = SimpleDateFormat(myFormat, Locale.US)
                date_to_ratings.setText(sdf.format(cal2.time))
                // Both ends are rewritten from the shared calendars, so picking the end date keeps
                // any start picked earlier.
                start_date = sdf.format(cal.time);
                end_date = sdf.format(cal2.time);
                loadPickedRange()
            }

        date_from_ratings.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // The start picker always opens on yesterday, not on the previously picked start.
                val yesterdayCal =
                    Calendar.getInstance()
                // set calendar for yesterday
                yesterdayCal.add(Calendar.DATE, -1)

                val datePickerdialog = DatePickerDialog(
                    this@FitOxygenActivity, date, yesterdayCal.get(Calendar.YEAR),
                    yesterdayCal.get(Calendar.MONTH), yesterdayCal.get(Calendar.DAY_OF_MONTH)
                ).also {
                    // max date is the selected end date
                    it.datePicker.maxDate = cal2.timeInMillis
                }
                datePickerdialog.show()
            }
        })
        date_to_ratings.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                DatePickerDialog(
                    this@FitOxygenActivity, date2, cal2.get(Calendar.YEAR),
                    cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH)
                ).also {
                    // The end date cannot be later than the moment the dialog opens.
                    it.datePicker.maxDate = System.currentTimeMillis()
                }.show()
            }
        })

        // Initial state matches radio option 0: the fields show yesterday to today, and the query
        // covers the current calendar day.
        val calendar1 = Calendar.getInstance()
        calendar1.add(Calendar.DATE, -1)

        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar2 = Calendar.getInstance()

        date_from_ratings.setText(sdf.format(calendar1.getTime()))
        date_to_ratings.setText(sdf.format(calendar2.getTime()))
        // The pie lists start empty here.
        pieData = ArrayList<SliceValue>()
        pieData1 = ArrayList<SliceValue>()
        pieData2 = ArrayList<SliceValue>()
        start_date = sdf.format(calendar1.getTime());
        end_date =  sdf.format(calendar2.getTime());

        val calendar = Calendar.getInstance()
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        val starDate = calendar.timeInMillis
        calendar.add(Calendar.DATE, 1)
        //set end date to one day later
        val endDate = calendar.timeInMillis
        // Loads hourly data for today before the user picks anything.
        generateDefaultData(starDate, endDate, 1)
    }

    /**
     * Reloads the chart for the range that pickedDays returns. Type 2 is used for every custom
     * range, so it gets daily slots with dd/MMMM labels whatever its length.
     */
    private fun loadPickedRange() {
        val (from, to) = pickedDays()
        generateDefaultData(from, to, 2)
    }

    /**
     * Returns a fully opaque colour with each RGB channel drawn uniformly from 0 to 255.
     */
    fun getRandomColor(): Int {
        val rnd = Random()
        val color: Int = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
        return color
    }

    /**
     * The back arrow delegates to onBackPressed.
     */
    private fun setUpToolbar() {
        toolbarTitle.setText(resources.getString(R.string.oxygen))
        toolbar.setNavigationIcon(R.drawable.back)

        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        activity_main_redtv.setVisibility(View.GONE)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun injectView() {
    }

    override fun showEmptyView(msg: String) {
    }

    /**
     * Failures from callLog are swallowed, so logging cannot stop the screen from opening.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oxygen_analytics)
        try {
            callLog("IN", "RatingsView")
        } catch (ignored: Exception) {
        }
        // Must follow setContentView, because addComponent reads views from the inflated layout.
        addComponent()
        setUpToolbar()
    }

    /**
     * The OUT log pairs with the IN log in onCreate. Any exception it throws is ignored.
     */
    override fun onPause() {
        super.onPause()
        try {
            callLog("OUT", "RatingsView")
        } catch (ignored: Exception) {
        }
    }

    /**
     * Configures a read-only chart: touch, drag, scale, zoom and the legend are off, and only the
     * left and bottom axes show. The x labels come from xAxisLabel by entry index. This works
     * because generateDefaultData gives the entry at position n the x value n and adds its label
     * as element n.
     */
    private fun setupChart(chart: LineChart, data: LineData, color: Int) {
        (data.getDataSetByIndex(0) as LineDataSet).apply {
            // Uses the shared pointColors list, one colour per point, filled by generateDefaultData
            // before this call.
            circleColors = (this@FitOxygenActivity).pointColors

        }

// no description text
        chart.getDescription().setEnabled(false)
        chart.setDrawGridBackground(false)
        chart.setTouchEnabled(false)
        chart.setDragEnabled(false)
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)

        chart.setData(data)
        val legend: Legend = chart.getLegend()
        legend.setEnabled(false)


        val leftAxis: YAxis = chart.getAxisLeft()
        leftAxis.setEnabled(true)
        val rightAxis: YAxis = chart.getAxisRight()
        rightAxis.setEnabled(false)
        chart.getXAxis().setEnabled(true)
        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM)

        chart.getXAxis().setTextColor(resources.getColor(R.color.homeptal_mainColor))
        chart.getXAxis().setTextSize(10f)
        chart.getXAxis().setAxisLineColor(resources.getColor(R.color.homeptal_mainColor))
        chart.getAxisLeft().setAxisLineColor(resources.getColor(R.color.homeptal_mainColor))
        chart.getAxisLeft().setTextColor(resources.getColor(R.color.homeptal_mainColor))
        chart.setExtraOffsets(20f, 20f, 20f, 20f);
        // IndexAxisValueFormatter keeps a reference or copy of xAxisLabel, taken after the list
        // has been filled for this result.
        chart.getXAxis().setValueFormatter(IndexAxisValueFormatter(xAxisLabel))

    }
    /**
     * Chart entries for the current result. Entry x values run 0, 1, 2 and so on, in step with
     * xAxisLabel.
     */
    val values: MutableList<Entry> = ArrayList()
    val xAxisLabel: ArrayList<String> = arrayListOf()
    val lines: MutableList<Line> = ArrayList()
    /**
     * Point and line colours, one appended per slot in the hourly path.
     */
    val pointColors: MutableList<Int> = ArrayList()

    /**
     * Queries the user's readings whose keys lie between the two timestamps, compared as key
     * strings, and rebuilds the chart when the single result arrives. Each child must have a
     * numeric "value" child and a key that parses as a Long. Otherwise toFloat or toLong throws
     * inside the callback. The type picks hourly slots (1) or daily slots (2 to 4) and the label
     * format.
     */
    private fun generateDefaultData(starDate: Long, endDate: Long, type: Int) {
        val bankProgramRef = db.getReference("oxygen-saturation")
            .child(mPref.id.toString())

        bankProgramRef.orderByKey().startAt(starDate.toString()).endAt(endDate.toString())
            .addListenerForSingleValueEvent(object :
                ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Clears the shared lists first, so each result replaces the previous chart
                    // content instead of adding to it.
                    xAxisLabel.clear()
                    pointColors.clear()
                    values.clear()

                    val dataList: MutableList<Float> = mutableListOf()
                    val dateList: MutableList<Long> = mutableListOf()
                    // Children come back in key order, so dateList is ascending in time, and the
                    // first match found below is the earliest reading.
                    snapshot.children.forEach {
                        Log.d("mubi", it.key.toString())
                        val value = it.child("value").value.toString()
                        dataList.add(value.toFloat())
                        dateList.add(it.key.toString().toLong())
                        Log.d("data--", snapshot.toString())
                        Log.d("data--", snapshot.toString())
                    }
                    // Builds exactly 24 entries. For each hour, the first reading whose local hour
                    // matches supplies the value; otherwise the value is 0. For example, readings
                    // at 09:15 with 96 and 09:40 with 98 give slot 9 the value 96, and slot 10
                    // gets 0 if no reading falls in that hour.
                    if (type == 1) {
                        val simpleDateFormat = SimpleDateFormat("HH-mm-ss")
                        val cal = Calendar.getInstance();
                        cal.timeInMillis = starDate
                        var count = 0
                        for (hour in 0..23) {
                            var isExist = false
                            for ((pos, time) in dateList.withIndex()) {
                                Log.d("mubi-d", simpleDateFormat.parse(simpleDateFormat.format(time)).toString())
                                // Formatting and parsing with HH-mm-ss drops the date, and the
                                // deprecated hours getter then gives the local hour of the
                                // reading.
                                if (simpleDateFormat.parse(simpleDateFormat.format(time)).hours == hour) {
                                    xAxisLabel.add((hour).toString())
                                    val entryValue = dataList[pos]
                                    values.add(Entry(count.toFloat(), entryValue))
                                    pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                    isExist = true
                                    break
                                }
                            }
                            if (isExist != true) {
                                xAxisLabel.add((hour).toString())
                                values.add(Entry(count.toFloat(), 0f))
                                pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                            }
                            count++
                        }
                    }
                    // Truncates both ends to midnight by formatting and parsing with dd-MM-yyyy,
                    // then makes one slot per day from startDay to endDay. Each day takes its
                    // first reading or 0. For a 30-day option, the start day through today gives
                    // 31 slots.
                    if (type == 2 || type == 3 || type == 4) {
                        val simpleDateFormat = SimpleDateFormat("dd-MM-yyyy")
                        val cal = Calendar.getInstance();
                        cal.timeInMillis = starDate
                        var startDay = simpleDateFormat.parse(simpleDateFormat.format(starDate))
                        var endDay = simpleDateFormat.parse(simpleDateFormat.format(endDate))
                        var count = 0
                        for (day in startDay.rangeTo(endDay)) {
                            var isExist = false
                            for ((pos, time) in dateList.withIndex()) {
                                // Matches a reading to a day by comparing both values truncated to
                                // local midnight.
                                if (simpleDateFormat.parse(simpleDateFormat.format(time)) == day) {
                                    Log.d("mubi-d", simpleDateFormat.parse(simpleDateFormat.format(time)).toString())
                                    // A day with a reading is labelled from the reading's own
                                    // timestamp. An empty day is labelled from its midnight.
                                    xAxisLabel.add(getDateCurrentTimeZone(time, type))
                                    val entryValue = dataList[pos]
                                    values.add(Entry(count.toFloat(), entryValue))
                                    pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                    pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                    isExist = true
                                    break
                                }
                            }
                            if (isExist != true) {
                                xAxisLabel.add(getDateCurrentTimeZone(day.time, type))
                                values.add(Entry(count.toFloat(), 0f))
                                pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                            }
                            count++
                        }
                    }
                    // Zero-filled slots stay in the data set, so the line drops to 0 where no
                    // reading exists.
                    val set1 = LineDataSet(values, "DataSet 1")


                    set1.setColors(pointColors)
                    set1.setLineWidth(1f)
                    set1.enableDashedLine( 1f,1f,1f)
                    set1.setCircleRadius(3f)
                    set1.setDrawCircleHole(false)
                    set1.setCircleHoleColor(resources.getColor(R.color.icon_background_color))
                    set1.setValueFormatter(FitBloodPressureActivity.MyValueFormatter())
                    set1.setValueTextSize(10f)

                    // Resets zoom and removes the old data and x formatter before setupChart sets
                    // new ones.
                    findViewById<LineChart>(R.id.chart1).fitScreen()
                    findViewById<LineChart>(R.id.chart1).data?.clearValues()
                    (findViewById<LineChart>(R.id.chart1).xAxis).valueFormatter = null
                    findViewById<LineChart>(R.id.chart1).notifyDataSetChanged();
                    findViewById<LineChart>(R.id.chart1).clear()
                    findViewById<LineChart>(R.id.chart1).invalidate()

                    // Called only after the lists above are filled, because setupChart reads
                    // xAxisLabel and pointColors directly.
                    setupChart(findViewById<LineChart>(R.id.chart1), LineData(set1), resources.getColor(R.color.homeptal_mainColor))

                }

                // A failed or refused read only logs, so the chart keeps whatever it last showed.
                override fun onCancelled(error: DatabaseError) {
                    // Getting Post failed, log a message
                    Log.w("TAG", "loadPost:onCancelled", error.toException())
                }
            })




    }

    /**
     * Returns a label in local wall-clock time. It adds the default zone's offset to the instant,
     * then formats in UTC. For example, in a UTC+5 zone, 22:00 UTC becomes 03:00 on the next day.
     * Type 1 gives a 12-hour hour, type 2 dd/MMMM, type 3 dd, type 4 the month name, and other
     * types dd-MMMM. Any exception yields an empty string.
     */
    fun getDateCurrentTimeZone(timestamp: Long, type: Int): String {
        try {
            val calendar = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            calendar.timeInMillis = timestamp
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.timeInMillis))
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
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val currentTimeZone = calendar.time as Date
            return sdf.format(currentTimeZone)
        } catch (e: Exception) {
        }
        return ""
    }

    /**
     * Returns empty text for a value of exactly 0, so zero-filled slots show no value label. Other
     * values use the library's default formatting.
     */
    class MyValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            if (value == 0f) return ""           // return empty string
            return super.getFormattedValue(value)
        }
    }
    /**
     * The list is cast to MutableList, so a List that cannot be cast throws at construction.
     */
    class MyBarDataSet(yVals: List<Entry>?, label: String?) :
        LineDataSet(yVals as MutableList<Entry>?, label) {
        override fun getColor(index: Int): Int {
            this.getEntryForIndex(index).getY()
            return 0
        }
    }


}
