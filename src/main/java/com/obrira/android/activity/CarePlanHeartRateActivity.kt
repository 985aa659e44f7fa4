/*
 * Draws a heart-rate history line chart from live Firebase Realtime Database readings stored under
 * "heart-rate" and the id in mPref, where each child's key is epoch milliseconds and its "value"
 * is the reading. The activity reads a VitalSampleModel from the "data" extra and shows its high
 * and low values both as text and as chart limit lines. On creation it charts the current calendar
 * day, and a radio group switches to daily points over 30 days or three months, or to monthly
 * averages over a year. generateDefaultData keeps one query listener at a time and rebuilds the
 * shared label, entry and color lists on every snapshot before setupChart draws them. That
 * listener is replaced on each new range and removed in onDestroy.
 */
package com.obrira.android.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.model.VitalSampleModel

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

class CarePlanHeartRateActivity : BaseActivity() {
    private var rootView: View? = null;
    lateinit var start_date: String
    lateinit var end_date: String

    /**
     * Chart entries rebuilt on each snapshot; each entry's x is its slot index, so it lines up
     * with the label at the same position in xAxisLabel.
     */
    val values: MutableList<Entry> = mutableListOf()
    lateinit var previewData: ColumnChartData;
    /**
     * One label per entry, in entry order; setupChart hands this list to IndexAxisValueFormatter,
     * which maps x value i to label i.
     */
    val xAxisLabel: ArrayList<String> = ArrayList();

    private var pieData: ArrayList<SliceValue>? = null
    private var pieData1: ArrayList<SliceValue>? = null
    private var pieData2: ArrayList<SliceValue>? = null
    lateinit var colors_array: ArrayList<Int>
    private var pieChartData: PieChartData? = null;
    private var pieChartData1: PieChartData? = null;
    private var pieChartData2: PieChartData? = null;

    lateinit var db: FirebaseDatabase
    val lines: MutableList<Line> = ArrayList()
    /**
     * Per-point colors appended on each snapshot and used for both the line segments and the
     * circles of the data set.
     */
    val pointColors: MutableList<Int> = ArrayList()
    lateinit var vital: VitalSampleModel
    /**
     * The live query and its listener are kept together so the next range change or onDestroy can
     * detach exactly the listener now attached; both are null until the first query.
     */
    private var heartRateQuery: Query? = null
    private var heartRateListener: ValueEventListener? = null


    override fun injectView() {

    }

    override fun addComponent() {
        // The caller must put a VitalSampleModel under "data"; if the extra is missing or of
        // another type, the cast throws and the screen cannot start.
        vital = intent.getSerializableExtra("data") as VitalSampleModel;
        findViewById<TextView>(R.id.upper).text = vital.highValue.toString()
        findViewById<TextView>(R.id.lower).text = vital.lowValue.toString()
        // The live listener stays attached while the measurement screen is open, so a reading
        // saved there and keyed within the queried range reaches the chart without a new query.
        findViewById<AppCompatButton>(R.id.add_measurment).setOnClickListener {
            startActivity(
                Intent(this, CarePlanMeasurmentActivity::class.java).putExtra(
                    "type", "heart-rate"
                )
            )
        }

        // The branch is chosen by the checked button's position among the group's children, not by
        // its id, so reordering the layout changes which range each button runs; positions 0 to 3
        // map to type codes 1 to 4.
        findViewById<RadioGroup>(R.id.radio_menu1).setOnCheckedChangeListener { group, checkedId ->

            val radioButton = group.findViewById<View>(checkedId) as RadioButton
            val idx = group.indexOfChild(radioButton)

            when (idx) {
                0 -> {
                    //Last 24 hours
                    val cal1 = Calendar.getInstance()
                    cal1.add(Calendar.DAY_OF_MONTH, -1)


                    var dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val cal2 = Calendar.getInstance()


                    start_date = dateFormat.format(cal1.time)
                    end_date = dateFormat.format(cal2.time)
                    // The charted range is the current calendar day from midnight to the next
                    // midnight, not a rolling 24 hours: at 15:30 the range is 00:00:00 today to
                    // 00:00:00 tomorrow.
                    var currentTimePlus24 = Calendar.getInstance()
                    currentTimePlus24.set(Calendar.HOUR_OF_DAY, 0)
                    currentTimePlus24.set(Calendar.MINUTE, 0)
                    currentTimePlus24.set(Calendar.SECOND, 0)

                    var start = currentTimePlus24.timeInMillis

                    currentTimePlus24.add(Calendar.DAY_OF_MONTH, 1)
                    var end = currentTimePlus24.timeInMillis


                    generateDefaultData(start, end, 1)

                }

                1 -> {
                    //Last 30 days

                    val cal1 = Calendar.getInstance()
                    cal1.add(Calendar.DATE, -30)
                    val cal2 = Calendar.getInstance()
                    var dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

                    start_date = dateFormat.format(cal1.time)
                    end_date = dateFormat.format(cal2.time)

                    // The range runs from 30 days ago at the current clock time up to now, and is
                    // then charted one point per calendar day.
                    val c = Calendar.getInstance()
                    c.time = Date()
                    val endTime = c.timeInMillis
                    c.add(Calendar.DAY_OF_MONTH, -30)
                    val startTime = c.timeInMillis

                    generateDefaultData(startTime, endTime, 2)


                }
                2 -> {
                    //last 3 months

                    val cal1 = Calendar.getInstance()
                    cal1.add(Calendar.DATE, -90)
                    val cal2 = Calendar.getInstance()
                    var dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

                    start_date = dateFormat.format(cal1.time)
                    end_date = dateFormat.format(cal2.time)

                    // end date in millis
                    val c = Calendar.getInstance()
                    c.time = Date()

                    // Calendar clamps the day when stepping back by months, so from 31 May the
                    // start becomes the last day of February; the result is still charted one
                    // point per day.
                    val endTime = c.timeInMillis
                    // go back three months
                    c.add(Calendar.MONTH, -3)
                    // start date in millis
                    val startTime = c.timeInMillis

                    generateDefaultData(startTime, endTime, 3)
                }
                3 -> {
                    //This year

                    val cal1 = Calendar.getInstance()
                    cal1.add(Calendar.DATE, -365)
                    val cal2 = Calendar.getInstance()
                    var dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)

                    start_date = dateFormat.format(cal1.time)
                    end_date = dateFormat.format(cal2.time)

                    // end date in millis
                    val c = Calendar.getInstance()
                    c.time = Date()

                    // A one-year range is charted as twelve monthly averages by type 4.
                    val endTime = c.timeInMillis
                    // go back one year
                    c.add(Calendar.YEAR, -1)
                    // start date in millis
                    val startTime = c.timeInMillis

                    generateDefaultData(startTime, endTime, 4)
                }

            }

        }


        colors_array = ArrayList()

        db = FirebaseDatabase.getInstance()


        // The initial chart is drawn here because the radio listener only fires when the checked
        // button changes, not for a button that is checked at layout time.
        val cal1 = Calendar.getInstance()
        // HOUR_OF_DAY is the 24-hour field, so this gives today's midnight.
        // Milliseconds are left unchanged.
        cal1.set(Calendar.HOUR_OF_DAY, 0)
        cal1.set(Calendar.MINUTE, 0)
        cal1.set(Calendar.SECOND, 0)
        val startTime = cal1.timeInMillis
        cal1.add(Calendar.DAY_OF_MONTH, 1);
        val endTime = cal1.timeInMillis
        generateDefaultData(startTime, endTime, 1)
    }

    /**
     * Sets the title and back navigation, and hides the activity_main_redtv image for this screen.
     */
    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).setText(resources.getString(R.string.heart_rate));

        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back);
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed();
        }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE;


    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * setContentView must come before addComponent and setUpToolbar because both look views up
     * with findViewById; any failure in callLog is swallowed so it cannot block the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_plan_heart_rate)
        try {

            callLog("IN", "RatingsView")

        } catch (e: Exception) {
        }

        addComponent()
        setUpToolbar()

    }


    /**
     * Logs leaving the screen with errors swallowed; the Firebase listener stays attached while
     * paused and keeps updating the chart until onDestroy.
     */
    override fun onPause() {
        super.onPause()
        try {

            callLog("OUT", "RatingsView")

        } catch (e: Exception) {
        }
    }

    /**
     * Detaching here stops later snapshots from touching the views of a destroyed activity.
     */
    override fun onDestroy() {
        heartRateListener?.let { heartRateQuery?.removeEventListener(it) }
        super.onDestroy()
    }

    /**
     * Returns a fully opaque color with each RGB channel drawn independently from 0 to 255.
     */
    fun getRandomColor(): Int {
        val rnd = Random()
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
    }

    /**
     * Configures a static, non-interactive chart: touch, drag, scale and pinch zoom are all off,
     * legend and right axis hidden, and the x axis is labelled at the bottom from xAxisLabel.
     */
    private fun setupChart(
        chart: LineChart,
        data: LineData,
        color: Int
    ) {

        // LineData(set) always puts a LineDataSet at index 0. pointColors supplies one circle color
        // per point.
        val set1 = data.getDataSetByIndex(0) as LineDataSet
        set1.setCircleColors(pointColors)


        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setTouchEnabled(false)
        chart.setDragEnabled(false)
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)

        // The high and low values from the passed VitalSampleModel become red and cyan limit lines
        // on the left axis, so readings can be compared with the care-plan bounds.
        var upline = LimitLine(vital.highValue.toFloat())
        upline.lineColor = Color.RED
        upline.lineWidth = 2f
        chart.axisLeft.addLimitLine(upline)

        var downline = LimitLine(vital.lowValue.toFloat())
        downline.lineColor = Color.CYAN
        downline.lineWidth = 2f
        chart.axisLeft.addLimitLine(downline)

        chart.data = data

        val l = chart!!.legend;

        l.isEnabled = false


        val yl = chart!!.axisLeft;

        yl.isEnabled = true

        val yr = chart!!.axisRight;

        yr.isEnabled = false

        val xAxis = chart!!.xAxis;

        xAxis.isEnabled = true

        val xLabels: XAxis = chart!!.getXAxis()
        xLabels.position = XAxis.XAxisPosition.BOTTOM

        xAxis.textSize = 10f

        chart.setExtraOffsets(20f, 20f, 20f, 20f)
        chart.getXAxis().setValueFormatter(IndexAxisValueFormatter(xAxisLabel));

    }

    /**
     * type selects the grouping: 1 is 24 hourly slots, 2 and 3 are one slot per calendar day, 4 is
     * twelve monthly averages. Results arrive asynchronously, and because the listener stays
     * attached the whole chart is rebuilt on every change within the key range.
     */
    private fun generateDefaultData(
        startTime: Long,
        endTime: Long,
        type: Int
    ) {

        // Used only for the range log lines; hh is the 12-hour field with no AM/PM marker, so the
        // logged times are ambiguous.
        val df2 = SimpleDateFormat("dd-MM-yyyy hh:mm:ss");

        xAxisLabel.clear()
        values.clear()
        Log.i("TAG", "Range Start: " + df2.format(startTime))
        Log.i("TAG", "Range End: " + df2.format(endTime))


        // Read up to the end of today, so a reading added while this screen is open is charted.
        // Keys are compared as strings, so these millisecond bounds select the right range only
        // while every key has the same number of digits.
        val myRef = db.getReference("heart-rate").child(mPref.id.toString())
            .orderByKey()
            .startAt(startTime.toString())
            .endAt(maxOf(endTime, endOfTodayMillis()).toString())


        // Read from the database
        heartRateListener?.let { heartRateQuery?.removeEventListener(it) }
        // The previous listener is removed just above before these are replaced, so a slower
        // snapshot from an earlier range cannot overwrite the chart for the newly chosen one.
        heartRateQuery = myRef
        heartRateListener = myRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {


                Log.d("hr-debug", dataSnapshot.toString())
                // keys and vals are parallel lists in ascending key order: keys[i] is a reading's
                // millisecond key and vals[i] its parsed value. Each child needs a numeric key and
                // a numeric "value", or toLong or toFloat throws.
                val lines2 = ArrayList<Entry>()
                lines2.clear()
                xAxisLabel.clear()
                values.clear()
                val vals = ArrayList<Float>()
                val keys = ArrayList<Long>()

                for (child in dataSnapshot.children) {

                    Log.d("hr-debug", child.key.toString())
                    vals.add(child.child("value").value.toString().toFloat())
                    keys.add(child.key.toString().toLong())
                    Log.d("data--", child.key.toString())


                }

                // The hour comes from formatting the key as local HH-mm-ss and parsing it back, so
                // .hours is the local hour of day. A key at 14:05:30 local gives "14-05-30" and
                // lands in slot 14. The query bounds, not this loop, restrict keys to the day.
                if (type == 1) {

                    // Create entries for the associated y-values
                    var cal = Calendar.getInstance()
                    cal.timeInMillis = startTime
                    val df4 = SimpleDateFormat("HH-mm-ss");
                    var cv: Int = 0

                    // 24 hourly slots labelled 0 to 23. The first key whose hour equals i supplies
                    // the point, later keys in that hour are ignored, and empty hours plot 0.
                    for (i in 0..23) {
                        var exists: Boolean = false
                        var im = 0
                        for (key in keys.withIndex()) {

                            Log.d("hr-debug-d", df4.parse(df4.format(key.value)).toString())
                            if (df4.parse(df4.format(key.value)).hours == i) {

                                exists = true
                                im = key.index
                                break
                            }
                        }
                        if (exists) {

                            xAxisLabel.add(i.toString());
                            values.add(Entry(cv.toFloat(), vals[im]))

                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))

                        } else {

                            xAxisLabel.add(i.toString());
                            values.add(Entry(cv.toFloat(), 0f))
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))


                        }

                        cv = cv + 1
                    }

                }
                // Types 2 and 3 share this daily grouping and differ only in the label pattern
                // chosen by getDateCurrentTimeZone.
                if (type == 2 || type == 3) {

                    // Create entries for the associated y-values
                    var cal = Calendar.getInstance()
                    cal.timeInMillis = startTime
                    val df4 = SimpleDateFormat("dd-MM-yyyy");

                    var cv: Int = 0

                    // Formatting to dd-MM-yyyy and parsing back drops the time of day, leaving
                    // local midnight for the first and last dates of the range.
                    var start = df4.parse(df4.format(startTime))
                    var end = df4.parse(df4.format(endTime))

                    for (date in start..end) {

                        var exists: Boolean = false
                        var im = 0
                        var matchedKey = 0L
                        for (key in keys.withIndex()) {

                            // A key matches when its local calendar date equals the slot date;
                            // since keys ascend, the earliest reading of the day is used and later
                            // ones that day are ignored rather than averaged.
                            if ((df4.parse(df4.format(key.value))) == (date)) {
                                Log.d("hr-debug-d", df4.parse(df4.format(key.value)).toString())

                                exists = true
                                im = key.index
                                matchedKey = key.value
                                break
                            }
                        }
                        if (exists) {

                            // A matched slot is labelled from the reading's own timestamp and an
                            // empty slot from the slot's midnight; either way the label shows only
                            // the day, so both give the same text.
                            xAxisLabel.add(
                                getDateCurrentTimeZone(matchedKey, type)
                            );
                            values.add(Entry(cv.toFloat(), vals[im]))
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))


                        } else {
                            xAxisLabel.add(
                                getDateCurrentTimeZone(date.time, type)
                            );
                            values.add(Entry(cv.toFloat(), 0f))
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))

                        }

                        cv = cv + 1


                    }


                }
                // Only month names are compared: parsing an MMMM string yields a date in 1970, so
                // keys from different years with the same month name fall into the same slot.
                if (type == 4) {

                    // Create entries for the associated y-values, averaging each month's readings
                    var cal = Calendar.getInstance()
                    cal.timeInMillis = startTime
                    val df4 = SimpleDateFormat("MMMM");
                    cal.add(Calendar.MONTH, 1)
                    // The first slot is the month after startTime's month; with a start on 10
                    // March the slots run April through March.
                    var month = df4.parse(df4.format(cal.time))

                    var cv: Int = 0
                    // Builds 12 monthly points starting one month after startTime, one per month
                    // name.
                    for (i in 0..11) {
                        val df3 = SimpleDateFormat("dd-MM-yyyy")
                        var start = df3.parse(df3.format(startTime))
                        var end = df3.parse(df3.format(endTime))

                        var im = 0;
                        var total = 0f
                        var exists: Boolean = false
                        var readingCount = 0;
                        // im runs in step with keys so vals[im] is the value of the current key;
                        // every key whose month name matches adds to total and readingCount.
                        for (key in keys) {

                            if ((df4.parse(df4.format(key))) == (df4.parse(df4.format(month)))) {
                                Log.d("hr-debug-d", df3.parse(df3.format(key)).toString())

                                total = total + vals[im]

                                exists = true
                                readingCount = readingCount + 1


                            }

                            im = im + 1
                        }
                        if (exists) {

                            // Both branches label the slot with the month name, so every month
                            // appears on the axis whether or not it has readings.
                            xAxisLabel.add(
                                df4.format(month)
                            );
                            // readingCount is at least 1 whenever exists is true, so this average
                            // never divides by zero.
                            values.add(Entry(cv.toFloat(), total / readingCount))

                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))


                        } else {
                            xAxisLabel.add(
                                df4.format(month)
                            );
                            values.add(Entry(cv.toFloat(), 0f))
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))

                        }
                        // Advancing month as a Date also rolls December into January of the next
                        // year, which does not matter because only the month name is compared.
                        var c = Calendar.getInstance()
                        c.time = month
                        c.add(Calendar.MONTH, 1)
                        month = c.time

                        cv = cv + 1


                    }

                }


                // create a dataset and give it a type
                val set = LineDataSet(
                    values,
                    "DataSet 1"
                )
                set.setFillColor(Color.RED)
                // The same pointColors list colors the line segments here and the circles in
                // setupChart.
                set.setColors(pointColors)
                set.setLineWidth(1f)
                set.enableDashedLine(1f, 1f, 1f)
                set.setCircleRadius(3f)
                set.setDrawCircleHole(false)
                set.setCircleHoleColor(resources.getColor(R.color.background_light))
                set.setValueFormatter(FitBloodPressureActivity.MyValueFormatter())
                set.setValueTextSize(10.0f)


                // The previous chart is reset, its values and label formatter dropped, before
                // setupChart installs the new data, so labels from an earlier range are not
                // applied to the new entries.
                findViewById<LineChart>(R.id.chart1).fitScreen()
                findViewById<LineChart>(R.id.chart1).data?.clearValues()
                findViewById<LineChart>(R.id.chart1).xAxis.valueFormatter = null
                findViewById<LineChart>(R.id.chart1).notifyDataSetChanged()
                findViewById<LineChart>(R.id.chart1).clear()
                findViewById<LineChart>(R.id.chart1).invalidate()

                setupChart(
                    findViewById<LineChart>(R.id.chart1),
                    LineData(set),
                    resources.getColor(R.color.homeptal_mainColor)
                )

                // The progress indicator is hidden after every snapshot, including later live
                // updates.
                hideProgress()


            }

            // A cancelled query is only logged, with no retry; the chart keeps whatever it last
            // showed.
            override fun onCancelled(databaseError: DatabaseError) {
                Log.w(
                    "TAG",
                    "loadPost:onCancelled",
                    databaseError.toException()
                )
                hideProgress()
            }
        })


    }

    /**
     * Formats a timestamp as an axis label whose pattern depends on type: 1 gives the 12-hour
     * hour, 2 gives day and month name, 3 gives the day alone, 4 the month name, and any other
     * type dd-MMMM. For example, 09:00 on 14 March with type 2 gives "14/March" in an English
     * default locale. Any exception yields an empty label.
     */
    fun getDateCurrentTimeZone(timestamp: Long, type: Int): String {
        try {
            val calendar = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            calendar.timeInMillis = timestamp
            // The formatter below already renders the instant in the default zone.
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
            val currenTimeZone = calendar.time
            return sdf.format(currenTimeZone)
        } catch (e: Exception) {
        }

        return ""
    }

    /**
     * Left empty: a range with no readings still draws a line of zero-valued points rather than an
     * empty-state message.
     */
    override fun showEmptyView(msg: String) {
    }

}
