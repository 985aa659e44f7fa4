/*
 * Charts one user's heart-rate readings from the Firebase Realtime Database in an MPAndroidChart
 * line chart, for today, a preset span or a pair of picked dates. addComponent wires the radio
 * group and the two date fields, and every path ends in generateDefaultData with a start and end
 * in epoch milliseconds plus a type code from 1 to 4. That method reads the readings once and
 * turns them into one point per hour (type 1) or per day (types 2 to 4), with zeros for gaps. It
 * then hands the points to setupChart. The lists values, xAxisLabel and pointColors are state
 * shared between the query callback and setupChart, and db must be set in addComponent before any
 * query runs.
 */
package com.obrira.android.activity

import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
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

import lecho.lib.hellocharts.model.ColumnChartData
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue

import me.moallemi.tools.daterange.date.rangeTo

/**
 * Shows heart-rate readings stored under "heart-rate"/<user id> as a line chart for a chosen range.
 */
class FitHeartRateActivity() : BaseActivity() {

    /**
     * Holds the yyyy-MM-dd text of the from field; each range choice, each picker callback and the
     * initial setup rewrite it together with end_date.
     */
    lateinit var start_date: String
    lateinit var end_date: String
    private var rootView: View? = null
    private var pieChartData: PieChartData? = null
    private var pieChartData1: PieChartData? = null
    private var pieChartData2: PieChartData? = null
    private var pieData: ArrayList<SliceValue>? = null
    private var pieData1: ArrayList<SliceValue>? = null
    private var pieData2: ArrayList<SliceValue>? = null
    lateinit var colors_array: ArrayList<Int>
    /**
     * Assigned in addComponent; calling generateDefaultData before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var db : FirebaseDatabase
    /**
     * Chart points whose x is the slot index counted from 0; the callback appends values[i] and
     * xAxisLabel[i] together, so the axis formatter shows xAxisLabel[i] under point i.
     */
    val values: MutableList<Entry> = ArrayList()
    val xAxisLabel: ArrayList<String> = ArrayList()
    lateinit var previewData: ColumnChartData
    val lines: MutableList<Line> = ArrayList()
    /**
     * Colors appended while points are built; setupChart uses them as circle colors and set1 uses
     * them as line colors.
     */
    val pointColors: MutableList<Int> = ArrayList()
    override fun showEmptyView(msg: String) {

    }
    override fun injectView() {

    }
    /**
     * Wires the range radio group, both date pickers and the date fields, then charts today;
     * onCreate calls it after setContentView because every findViewById here needs the inflated
     * layout.
     */
    override fun addComponent() {

        colors_array = ArrayList<Int>()

        db = FirebaseDatabase.getInstance()

        // The position of the checked button picks the range. 0 queries one day from the start of
        // today, 1 the last 30 days, 2 the last 90 days and 3 the last year. 4 only reveals the
        // custom date layout and runs no query.
        val rangeMenu = findViewById<RadioGroup>(R.id.radio_menu1)
        rangeMenu.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                val radioButton = group!!.findViewById(checkedId) as RadioButton
                // The child position, not the button id, selects the case, so reordering the
                // group's children or adding other views to it changes which range each button
                // runs.
                val index = group.indexOfChild(radioButton)
                when (index) {

                    0 -> {
                        val layout = findViewById<View>(R.id.custom_layout1) as LinearLayout
                        layout.setVisibility(View.GONE)
                        val cal1 = Calendar.getInstance()
                        cal1.add(Calendar.DATE, -1)

                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        val cal2 = Calendar.getInstance()

                        (findViewById<View>(R.id.date_from_ratings) as EditText).setText(simpleDateFormat.format(cal1.time))
                        (findViewById<View>(R.id.date_to_ratings) as EditText).setText(simpleDateFormat.format(cal2.time))
                        // The fields show yesterday through today, while the window computed below
                        // covers today's calendar day.
                        start_date = simpleDateFormat.format(cal1.time)
                        end_date = simpleDateFormat.format(cal2.time)

                        // Hour, minute and second are zeroed but milliseconds are not, so at
                        // 15:20:07.431 the window runs from 00:00:00.431 today to 00:00:00.431
                        // tomorrow.
                        val startTime = Calendar.getInstance()
                        startTime[Calendar.HOUR_OF_DAY] = 0
                        startTime[Calendar.MINUTE] = 0
                        startTime[Calendar.SECOND] = 0
                        val start: Long = startTime.timeInMillis
                        startTime.add(Calendar.DATE, 1)
                        val end: Long = startTime.timeInMillis
                        generateDefaultData(start,end,1)
                    }
                    1 -> {
                        val layout = findViewById<View>(R.id.custom_layout1) as LinearLayout
                        layout.setVisibility(View.GONE)

                        val cal1 = Calendar.getInstance()
                        cal1.add(Calendar.DATE, -30)
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        val cal2 = Calendar.getInstance()
                        (findViewById<View>(R.id.date_from_ratings) as EditText).setText(simpleDateFormat.format(cal1.time))
                        (findViewById<View>(R.id.date_to_ratings) as EditText).setText(simpleDateFormat.format(cal2.time))
                        start_date = simpleDateFormat.format(cal1.time)
                        end_date = simpleDateFormat.format(cal2.time)
                        // The window ends at this moment and starts exactly 30 days earlier at the
                        // same time of day; type 2 gives one point per day, 31 for the start day
                        // through today, labelled dd/MMMM.
                        val c = Calendar.getInstance()
                        c.time = Date()
                        val end: Long = c.timeInMillis
                        c.add(Calendar.DATE, -30)
                        val start: Long = c.timeInMillis
                        generateDefaultData(start,end,2)
                    }
                    2 -> {

                        val layout = findViewById<View>(R.id.custom_layout1) as LinearLayout
                        layout.setVisibility(View.GONE)

                        val cal1 = Calendar.getInstance()
                        cal1.add(Calendar.DATE, -90)
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        val cal2 = Calendar.getInstance()
                        (findViewById<View>(R.id.date_from_ratings) as EditText).setText(simpleDateFormat.format(cal1.time))
                        (findViewById<View>(R.id.date_to_ratings) as EditText).setText(simpleDateFormat.format(cal2.time))
                        start_date = simpleDateFormat.format(cal1.time)
                        end_date = simpleDateFormat.format(cal2.time)
                        // Ninety days back; type 3 labels each day with its day of month only, so
                        // the 91 points reuse the labels 01 to 31 across months.
                        val c = Calendar.getInstance()
                        c.time = Date()
                        val end: Long = c.timeInMillis
                        c.add(Calendar.DATE, -90)
                        val start: Long = c.timeInMillis
                        generateDefaultData(start,end,3)
                    }
                    3 -> {
                        val layout = findViewById<View>(R.id.custom_layout1) as LinearLayout
                        layout.setVisibility(View.GONE)
                        val cal1 = Calendar.getInstance()
                        cal1.add(Calendar.DATE, -365)
                        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                        val cal2 = Calendar.getInstance()
                        (findViewById<View>(R.id.date_from_ratings) as EditText).setText(simpleDateFormat.format(cal1.time))
                        (findViewById<View>(R.id.date_to_ratings) as EditText).setText(simpleDateFormat.format(cal2.time))
                        start_date = simpleDateFormat.format(cal1.time)
                        end_date = simpleDateFormat.format(cal2.time)
                        // Steps back one calendar year rather than the 365 days the fields show,
                        // and the two differ when the span includes a leap day; type 4 labels each
                        // day with its month name, so consecutive points share a label.
                        val c = Calendar.getInstance()
                        c.time = Date()
                        val end: Long = c.timeInMillis
                        c.add(Calendar.YEAR, -1)
                        val start: Long = c.timeInMillis
                        generateDefaultData(start,end,4)
                    }
                    // Only reveals the custom layout; the chart keeps its previous range until a
                    // date is picked.
                    4 -> {
                        val layout = findViewById<View>(R.id.custom_layout1) as LinearLayout
                        layout.setVisibility(View.VISIBLE)
                    }
                }
            }
        })

        // cal and cal2 hold the picked from and to dates between dialogs. Both start at the
        // current time, and the pickers overwrite only year, month and day, so the time of day
        // stays the moment addComponent ran.
        val cal: Calendar = Calendar.getInstance()
        val cal2: Calendar = Calendar.getInstance()


        val manager = LinearLayoutManager(this)
        val dateSetListener = object :DatePickerDialog.OnDateSetListener{
            // Stores the picked from day in cal, shows it in the from field and refreshes both
            // date strings from cal and cal2.
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                cal.set(Calendar.YEAR,year);
                cal.set(Calendar.MONTH,monthOfYear);
                cal.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US )
                (findViewById<View>(R.id.date_from_ratings) as EditText).setText(simpleDateFormat.format(cal.time))
                start_date = simpleDateFormat.format(cal.time)
                end_date = simpleDateFormat.format(cal2.time)
                // Re-queries straight after each pick, so changing either end redraws the chart
                // with no separate apply step.
                loadPickedRange()
            }
        }
        val dateSetListener1 = object :DatePickerDialog.OnDateSetListener{
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                cal2.set(Calendar.YEAR,year);
                cal2.set(Calendar.MONTH,monthOfYear);
                cal2.set(Calendar.DAY_OF_MONTH,dayOfMonth);
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US )
                (findViewById<View>(R.id.date_to_ratings) as EditText).setText(simpleDateFormat.format(cal2.time))
                start_date = simpleDateFormat.format(cal.time)
                end_date = simpleDateFormat.format(cal2.time)
                loadPickedRange()
            }
        }
        (findViewById<EditText>(R.id.date_from_ratings)).setOnClickListener( object :View.OnClickListener{
            override fun onClick(these: View) {
                val c = Calendar.getInstance()
                c.add(Calendar.DATE, -1)
                // The dialog opens on yesterday, matching the initial from field, and not on the
                // date held in cal.
                var dpDialog = DatePickerDialog(this@FitHeartRateActivity,dateSetListener,c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
                // The from date cannot be set later than the to date currently held in cal2.
                dpDialog.getDatePicker().setMaxDate(cal2.timeInMillis);
                dpDialog.show();
            }

        })
        (findViewById<EditText>(R.id.date_to_ratings)).setOnClickListener( object :View.OnClickListener{
            override fun onClick(these: View) {
                // Opens on the last picked to date, or on today before any pick.
                var dpDialog = DatePickerDialog(this@FitHeartRateActivity,dateSetListener1,cal2.get(Calendar.YEAR),cal2.get(Calendar.MONTH),cal2.get(Calendar.DAY_OF_MONTH));
                // The to-picker is capped at today, so it can move earlier or later up to today.
                dpDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dpDialog.show();
            }
        })
        // Repeats case 0 of the radio handler, so the screen opens charting today's calendar day
        // before the user checks any button.
        val cal11 = Calendar.getInstance()
        cal11.add(Calendar.DATE, -1)

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val cal22 = Calendar.getInstance()

        (findViewById<View>(R.id.date_from_ratings) as EditText).setText(simpleDateFormat.format(cal11.time))
        (findViewById<View>(R.id.date_to_ratings) as EditText).setText(simpleDateFormat.format(cal22.time))

        pieData =  ArrayList<SliceValue>()

        pieData1 =  ArrayList<SliceValue>()

        pieData2 =  ArrayList<SliceValue>()
        start_date = simpleDateFormat.format(cal11.time)
        end_date = simpleDateFormat.format(cal22.time)

        var startTime: Calendar =Calendar.getInstance()
        startTime[Calendar.HOUR_OF_DAY] = 0
        startTime[Calendar.MINUTE] = 0
        startTime[Calendar.SECOND] = 0
        var start = startTime.getTimeInMillis()
        startTime.add(Calendar.DATE, 1)
        var end: Long = startTime.getTimeInMillis()
        generateDefaultData(start,end,1)
    }

    /** Charts the days the two fields show: the whole from day through the whole to day. */
    private fun loadPickedRange() {
        // Passes type 2, so the days are labelled dd/MMMM whatever the length of the picked span.
        val (from, to) = pickedDays()
        generateDefaultData(from, to, 2)
    }

    /**
     * Sets the title and a back arrow that calls onBackPressed, and hides the activity_main_redtv
     * image view.
     */
    private fun setUpToolbar() {
        (findViewById<View>(R.id.toolbarTitle) as AppCompatTextView).setText(resources.getString(R.string.heart_rate))
        (findViewById<View>(R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.back)
        (findViewById<View>(R.id.toolbar) as Toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        (findViewById<View>(R.id.activity_main_redtv) as AppCompatImageView).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before addComponent and setUpToolbar look up views.
        setContentView(R.layout.activity_heart_rate_analytics)
        // An Exception from callLog is caught and dropped, so it does not stop the screen from
        // opening; this IN call pairs with the OUT call in onPause.
        try {
            callLog("IN", "RatingsView")
        } catch (e: Exception) {
        }

        addComponent()
        setUpToolbar()
    }

    override fun onPause() {
        super.onPause()
        try {
            callLog("OUT", "RatingsView")
        } catch (e: Exception) {
        }
    }
    /**
     * nextInt(256) gives 0 to 255 for each channel and alpha is fixed at 255, so the color is
     * always opaque.
     */
    fun getRandomColor(): Int {
        val rnd = Random()
        val redInt = rnd.nextInt(256)
        val greenInt = rnd.nextInt(256)
        val blueInt = rnd.nextInt(256)
        return Color.argb(255, redInt, greenInt, blueInt)
    }

    /**
     * Disables touch, drag, zoom, the legend and the right axis, keeps the left and bottom axes,
     * and maps each x to xAxisLabel through IndexAxisValueFormatter, which rounds x to an index
     * and shows no label outside the list.
     */
    private fun setupChart(chart: LineChart, data: LineData, color: Int) {
        (data.getDataSetByIndex(0) as LineDataSet).setCircleColors(pointColors)
        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setTouchEnabled(false)
        chart.isDragEnabled = false
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)
        chart.data = (data)
        val legend: Legend = chart.legend
        legend.isEnabled = false
        chart.axisLeft.setEnabled(true)
        chart.axisRight.setEnabled(false)
        chart.xAxis.setEnabled(true)
        chart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        chart.xAxis.setTextSize(10f)
        chart.setExtraOffsets(20.toFloat(), 20.toFloat(), 20.toFloat(), 20.toFloat())
        chart.xAxis.setValueFormatter(IndexAxisValueFormatter(xAxisLabel))
    }
    /**
     * Reads the readings keyed between startTime and endTime once and builds slots: type 1 makes
     * 24 hourly points, and types 2 to 4 make one point per calendar day from startTime's day
     * through endTime's day inclusive. Each slot takes its first reading, or 0 when it has none.
     */
    private fun generateDefaultData(startTime: Long, endTime: Long, type: Int) {
        // Used only for the two range log lines; hh is the 12-hour field and the pattern has no
        // AM/PM marker.
        val formatter = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
        // Cleared here and again in the callback, because the callback runs later and must start
        // from empty lists.
        xAxisLabel.clear()
        values.clear()
        Log.i(
            "TAG",
            "Range Start: " + formatter.format(startTime)
        )
        Log.i(
            "TAG",
            "Range End: " + formatter.format(endTime)
        )
        // orderByKey compares these keys as strings, so startAt and endAt bound them numerically
        // only while keys and bounds have the same digit count, as 13-digit millisecond times do;
        // both bounds are inclusive.
        db.getReference("heart-rate").child(mPref.id.toString()).orderByKey().startAt(
            startTime.toString()
        )
            .endAt(
                endTime.toString()
            )
            .addListenerForSingleValueEvent(object : ValueEventListener {
                // Runs once on the main thread, where the chart is rebuilt; children arrive in key
                // order, so the earliest reading of each slot is met first.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    Log.d("devlog", dataSnapshot.toString())
                    val result: MutableList<Any> = mutableListOf()
                    result.clear()
                    xAxisLabel.clear()
                    values.clear()
                    val valueList: MutableList<Float> = mutableListOf()
                    val dateList: MutableList<Long> = mutableListOf()
                    for (snapshot in dataSnapshot.children) {
                        Log.d("devlog", snapshot.key.toString())
                        // Each child needs a numeric key and a numeric value child; otherwise
                        // toFloat or toLong throws NumberFormatException here and the chart is not
                        // redrawn.
                        valueList.add(snapshot.child("value").value.toString().toFloat())
                        dateList.add(snapshot.key.toString().toLong())
                        Log.d("data--", snapshot.key.toString())
                    }
                    if (type == 1) {
                        // One point per hour slot; hours without a reading get 0
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = startTime
                        val format = SimpleDateFormat("HH-mm-ss")
                        var count = 0
                        // i is the local hour from 0 to 23 and count moves with it, so a point's x
                        // equals its hour and its label is the hour number.
                        for (i in 0..23) {
                            var a = false
                            for ((index, time) in dateList.withIndex()) {
                                Log.d("devlog-d", format.parse(format.format(time)).toString())
                                // Formatting to HH-mm-ss and parsing back gives a Date whose hours
                                // is the reading's local hour; a reading at 14:05:30 local matches
                                // i = 14, and the break skips later readings in that hour.
                                if (format.parse(format.format(time)).hours == i) {
                                    xAxisLabel.add(i.toString())
                                    values.add(
                                        Entry(
                                            count.toFloat(),
                                            valueList[index]
                                        )
                                    )
                                    pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                    a = true
                                    break
                                }
                            }
                            // An hour with no reading still gets a label and a 0 point, so all 24
                            // x positions exist.
                            if (!a) {
                                xAxisLabel.add(i.toString())
                                values.add(Entry(count.toFloat(), 0f))
                                pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                            }
                            ++count
                        }
                    }
                    // Types 2, 3 and 4 share the per-day loop and differ only in span and label
                    // format.
                    if (type == 2 || type == 3 || type == 4) {
                        // One point per day in the range; days without a reading get 0
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = startTime
                        val format = SimpleDateFormat("dd-MM-yyyy")
                        var count = 0
                        // The format round trip truncates both ends to local midnight, so the
                        // range covers the whole start and end days; 30 days back from now gives
                        // 31 dates.
                        for (date in format.parse(format.format(startTime)).rangeTo(format.parse(format.format(endTime)))) {
                            var a = false
                            for ((index, time) in dateList.withIndex()) {
                                // Both sides are local midnights from the same pattern, so a
                                // reading at 14:05 on a day parses to that day's 00:00 and equals
                                // it.
                                if (format.parse(format.format(time)) == date) {
                                    Log.d("devlog-d", format.parse(format.format(time)).toString())
                                    // A matched day is labelled from the reading's own time, an
                                    // empty day from its midnight; both format to the same day.
                                    xAxisLabel.add(getDateCurrentTimeZone(time, type))
                                    values.add(
                                        Entry(
                                            count.toFloat(),
                                            valueList[index]
                                        )
                                    )
                                    pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                    pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                    a = true
                                    break
                                }
                            }
                            // A day with no reading gets a 0 point, so x stays continuous across
                            // the whole range.
                            if (!a) {
                                xAxisLabel.add(getDateCurrentTimeZone(date.time, type))
                                values.add(Entry(count.toFloat(), 0f))
                                pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                            }
                            ++count
                        }
                    }
                    // Wraps the filled values in one data set drawn as a thin dashed line with
                    // solid 3-pixel circles.
                    val set1 = LineDataSet(values, "DataSet 1")
                    set1.setFillColor(Color.RED)
                    set1.setColors(pointColors)
                    set1.setLineWidth(1f)
                    set1.enableDashedLine(1f, 1f, 1f)
                    set1.setCircleRadius(3f)
                    set1.setDrawCircleHole(false)
                    set1.setCircleHoleColor(resources.getColor(R.color.background_light))
                    set1.setValueFormatter(
                        FitBloodPressureActivity.MyValueFormatter()
                    )
                    set1.setValueTextSize(10f)

                    // Resets zoom, values, formatter and data on the old chart before setupChart
                    // installs the new set, so a shorter range shows no leftover points.
                    findViewById<LineChart>(R.id.chart1).fitScreen()
                    (findViewById(R.id.chart1)as LineChart).data?.let {
                        it.clearValues()
                    }
                    (findViewById(R.id.chart1)as LineChart).xAxis.valueFormatter = null
                    (findViewById(R.id.chart1)as LineChart).notifyDataSetChanged()
                    (findViewById(R.id.chart1)as LineChart).clear()
                    (findViewById(R.id.chart1)as LineChart).invalidate()
                    // set data
                    setupChart(
                        findViewById<View>(R.id.chart1) as LineChart,
                        LineData(set1),
                        resources.getColor(R.color.homeptal_mainColor)
                    )
                }

                // Only logs a warning; the chart keeps what it showed before.
                override fun onCancelled(databaseError: DatabaseError) {
                    Log.w(
                        "TAG", "loadPost:onCancelled",
                        databaseError.toException()
                    )
                }

            })

    }
    /**
     * Adds the default zone's offset and formats in UTC, which yields local wall-clock fields; in
     * UTC+2 a reading at 23:30 UTC becomes 01:30 on the next day and shows that day.
     */
    fun getDateCurrentTimeZone(timestamp: Long, type: Int): String {
        try {
            val calendar = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            calendar.timeInMillis = timestamp
            calendar.add(Calendar.MILLISECOND, tz.getOffset(calendar.timeInMillis))
            // dd-MMMM is used for any type outside 1 to 4; MMMM prints the full month name in the
            // default locale.
            var sdf = SimpleDateFormat("dd-MMMM")
            if (type == 1) {
                sdf = SimpleDateFormat("hh")
            } else if (type == 2) {
                sdf = SimpleDateFormat("dd/MMMM")
            }  else if (type == 3) {
                sdf = SimpleDateFormat("dd")
            } else if (type == 4) {
                sdf = SimpleDateFormat("MMMM")
            }
            val currentTimeZone = calendar.time
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf.format(currentTimeZone)
        } catch (e: Exception) {
        }
        // Any exception while formatting leaves that point with an empty label.
        return ""
    }
}
