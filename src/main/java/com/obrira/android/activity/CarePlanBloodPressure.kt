/*
 * Shows blood-pressure readings from the Firebase Realtime Database as a line chart over a day, a
 * month, three months or a year, with red and cyan limit lines at the high and low values from the
 * starting intent. addComponent reads that intent, wires the range radio group and loads today's
 * hours. Each range choice computes a millisecond window and calls generateDefaultData. That
 * method keeps a single live value listener on the node keyed by mPref.id. On each snapshot it
 * rebuilds the shared values, xAxisLabel and pointColors lists into one slot per hour, day or
 * month, and setupChart then draws them.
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
import com.github.mikephil.charting.formatter.ValueFormatter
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

import kotlin.ranges.ClosedRange

import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue

import me.moallemi.tools.daterange.date.rangeTo

import org.joda.time.LocalDate

class CarePlanBloodPressure : BaseActivity() {


    private var rootView: View? = null
    /**
     * Chart points for the current range, rebuilt on every snapshot. A slot with a reading adds
     * two entries at the same x, diastolic then systolic. An empty slot adds one entry at y 0.
     */
    val values: MutableList<Entry> = ArrayList()
    /**
     * Holds one label per slot, in slot order, so IndexAxisValueFormatter maps x value n to the
     * nth label. For example, the hour view adds 24 labels for x 0 to 23.
     */
    val xAxisLabel: ArrayList<String> = ArrayList()
    private val pieData: ArrayList<SliceValue>?=null
    private val pieData1: ArrayList<SliceValue>?=null
    private val pieData2: ArrayList<SliceValue>?=null
    val lines: MutableList<Line> = ArrayList()
    private val pieChartData: PieChartData?=null
    private val pieChartData1: PieChartData?=null
    private val pieChartData2: PieChartData?=null
    lateinit var previewData: LineChartData
    var myColor: Int = 0
    lateinit var db: FirebaseDatabase
    lateinit var start_date: String
    lateinit var end_date: String
    lateinit var colors_array: ArrayList<Int>
    /**
     * Colors for the chart points, added in step with values so that each entry's color sits at
     * the same index.
     */
    val pointColors: MutableList<Int> = ArrayList()
    /**
     * Set from the intent in addComponent. setupChart reads its high and low values for the limit
     * lines, so it must be set before any snapshot arrives.
     */
    lateinit var vital:VitalSampleModel
    /**
     * The query and listener now attached, kept together so the listener can be detached from the
     * same query before a new range loads or the activity is destroyed.
     */
    private var bpQuery: Query? = null
    private var bpListener: ValueEventListener? = null

    override fun injectView() {

    }

    /**
     * Must run after setContentView, because it looks up views and starts the first query at once.
     */
    override fun addComponent() {

        colors_array = ArrayList()

        // Throws if the "data" extra is missing or is not a VitalSampleModel, since the cast is to
        // a non-null type.
        vital = this.intent.getSerializableExtra("data")  as VitalSampleModel
        val upper = findViewById<TextView>(R.id.upper)
        upper.text = vital.highValue.toString()
        val lower = findViewById<TextView>(R.id.lower)
        lower.text = vital.lowValue.toString()

        // Opens the measurement screen for blood pressure. A reading saved there reaches this
        // chart through the live listener, because the query's end bound reaches the end of today.
        findViewById<AppCompatButton>(R.id.add_measurment).setOnClickListener {

            startActivity(
                Intent(this, CarePlanMeasurmentActivity::class.java
                ).putExtra("type","blood-pressure"))

        }

        // Must be set before generateDefaultData, which builds every query from it.
        db = FirebaseDatabase.getInstance()


        myColor = resources.getColor(R.color.transparant)

        findViewById<RadioGroup>(R.id.radio_menu1).setOnCheckedChangeListener { radioGroup, i ->
            // find which radio button is selected
            val selected = radioGroup.findViewById<View>(i) as RadioButton
            // The time range is chosen by the button's position in the group: day, month, three
            // months, then year. Reordering the radio buttons in the layout changes which range
            // each one selects.
            val checkedIndex = radioGroup.indexOfChild(selected)
            if (checkedIndex == 0) {


                val cal = Calendar.getInstance()

                cal.add(Calendar.DATE,-1)
                val myFormat = "yyyy-MM-dd"
                val sdf = SimpleDateFormat(myFormat, Locale.US)

                val c = Calendar.getInstance()
                // start_date and end_date are only stored here as yyyy-MM-dd strings. The query
                // uses startTime and endTime below.
                start_date = sdf.format(cal.time)
                end_date = sdf.format(c.time)


                val startTime: Long
                val endTime: Long
                // The day view covers local midnight today to midnight tomorrow, so readings fall
                // into this day's 24 hours.
                val cal4 = Calendar.getInstance()
                cal4.set(Calendar.HOUR_OF_DAY, 0)
                cal4.set(Calendar.MINUTE, 0)
                cal4.set(Calendar.SECOND, 0)
                startTime = cal4.timeInMillis
                cal4.add(Calendar.DATE, 1)

                endTime = cal4.timeInMillis

                generateDefaultData(startTime, endTime, 1)


            } else if (checkedIndex == 1) {

                val cal = Calendar.getInstance()
                cal.add(Calendar.DATE, -30)

                val myFormat = "yyyy-MM-dd"
                val sdf1 = SimpleDateFormat(myFormat, Locale.US)

                val c = Calendar.getInstance()
                start_date = sdf1.format(cal.time)
                end_date = sdf1.format(c.time)

                val startTime: Long
                val endTime: Long
                // The month window runs from now back 30 days. For example, opened at 10:00,
                // startTime is 10:00 thirty days earlier.
                cal.time = Date()
                endTime = cal.timeInMillis
                cal.add(Calendar.DATE, -30)
                startTime = cal.timeInMillis

                generateDefaultData(startTime, endTime, 2)


            } else if (checkedIndex == 2) {


                val cal = Calendar.getInstance()
                cal.add(Calendar.DATE,-90)

                val myFormat = "yyyy-MM-dd"
                val sdf1 = SimpleDateFormat(myFormat, Locale.US)

                val c = Calendar.getInstance()
                start_date = sdf1.format(cal.time)
                end_date = sdf1.format(c.time)

                val startTime: Long
                val endTime: Long
                cal.time = Date()
                endTime = cal.timeInMillis
                // Goes back three calendar months, so the span's length in days depends on the
                // months crossed.
                cal.add(Calendar.MONTH, -3)
                startTime = cal.timeInMillis
                generateDefaultData(startTime, endTime, 3)

            } else if (checkedIndex == 3) {

                val cal = Calendar.getInstance()
                 cal.add(Calendar.DATE,-365)
                val myFormat = "yyyy-MM-dd"
                val sdf1 = SimpleDateFormat(myFormat, Locale.US)

                val c = Calendar.getInstance()
                start_date = sdf1.format(cal.time)
                end_date = sdf1.format(c.time)

                val startTime: Long
                val endTime: Long
                cal.time = Date()
                endTime = cal.timeInMillis
                // One calendar year back. Type 4 then groups readings into the 12 months after
                // this point.
                cal.add(Calendar.YEAR, -1)
                startTime = cal.timeInMillis

                generateDefaultData(startTime, endTime, 4)
            }


        }


        // The first load matches the day view, so the chart shows today's hours as soon as the
        // screen opens.
        val cal = Calendar.getInstance()

        val startTime: Long
        val endTime: Long
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND ,0)
        startTime = cal.timeInMillis
        cal.add(Calendar.DATE,1)

        endTime = cal.timeInMillis
        generateDefaultData(startTime, endTime, 1)

    }

    public override fun onResume() {
        super.onResume()


    }

    override fun showEmptyView(msg: String) {

    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_plan_blood_pressure)
        // A failure in callLog is swallowed, so logging cannot stop the screen from opening.
        try {
            callLog("IN", "RatingsView")
        }
        catch (e: Exception) {}
        // The layout is already set, so addComponent can find its views.
        addComponent()
        setUpToolbar()

    }

    /**
     * Titles the toolbar, makes its navigation icon act as back, and hides the activity_main_redtv
     * image.
     */
    private fun setUpToolbar() {
        (findViewById<View>(R.id.toolbarTitle) as AppCompatTextView).text = resources.getString(R.string.blood_pressure)
        (findViewById<View>(R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.back)
        (findViewById<View>(R.id.toolbar) as Toolbar).setNavigationOnClickListener { v -> onBackPressed() }
        (findViewById<View>(R.id.activity_main_redtv) as AppCompatImageView).visibility = View.GONE

    }

    override fun onPause() {
        super.onPause()
        try {
            callLog("OUT", "RatingsView")
        }
        catch (e: Exception) {}
    }

    override fun onDestroy() {
        // Detaches the live listener so that no snapshot callback runs after the activity is gone.
        bpListener?.let { bpQuery?.removeEventListener(it) }
        super.onDestroy()
    }





    /**
     * Returns an opaque color with red, green and blue each drawn uniformly from 0 to 255.
     */
    fun getRandomColor(): Int {
        val rand = Random()
        return Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256))
    }

    /**
     * Draws data on chart with two limit lines and index-based x labels. It reads pointColors,
     * xAxisLabel and vital, so it is called only after a snapshot has rebuilt those lists.
     */
    private fun setupChart(chart: LineChart, data: LineData, color: Int) {


        val set = data.getDataSetByIndex(0) as LineDataSet

        // Circle colors come from pointColors, one per entry, in the same order as values.
        set.setCircleColors(pointColors)

        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        // Touch, drag, scale and pinch are all turned off, so the chart only displays.
        chart.setTouchEnabled(false)
        // enable / disable interactions (like scrolling, taps, ...)
        chart.isDragEnabled = false
        chart.setScaleEnabled(false)

        chart.setPinchZoom(false)
        // The upper limit line sits at vital's high value on the left axis and the lower one at
        // its low value. Readings above or below them stand out against the lines.
        val limitLineUpper = LimitLine(vital.highValue.toFloat()
        )
        limitLineUpper.lineColor = Color.RED
        limitLineUpper.lineWidth = 2f

        chart.axisLeft.addLimitLine(limitLineUpper)

        val limitLineLower = LimitLine(vital.lowValue.toFloat()
        )
        limitLineLower.lineColor = Color.CYAN
        limitLineLower.lineWidth = 2f

        chart.axisLeft.addLimitLine(limitLineLower)
        chart.setData(data)
        val l = chart.legend
        l.isEnabled = false

        val leftAxis = chart.axisLeft
        leftAxis.isEnabled = true

        val rightAxis = chart.axisRight
        rightAxis.isEnabled = false

        val xAxis = chart.xAxis

        xAxis.isEnabled = true
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.textSize = 10f

        chart.setExtraOffsets(20f, 20f, 20f, 20f)


        // Labels are looked up by each entry's x index into xAxisLabel.
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabel)




    }



    /**
     * Types 1 to 4 select the bucketing: 1 gives the hours of one day, 2 and 3 give days, and 4
     * gives months.
     */
    private fun generateDefaultData(startTime: Long, endTime: Long, type: Int) {
        // Child keys are reading timestamps in milliseconds, stored as strings, so startAt/endAt
        // compare them as strings. That matches numeric order only while the bounds and keys have
        // the same number of digits.
        bpListener?.let { bpQuery?.removeEventListener(it) }
        // Read up to the end of today, so a reading added while this screen is open is charted.
        val query = db.getReference("blood-pressure").child((mPref.id.toString())).orderByKey().startAt(startTime.toString()).endAt(maxOf(endTime, endOfTodayMillis()).toString())
        // Kept with bpListener so that the next call, or onDestroy, can detach this listener.
        bpQuery = query
        // A value listener fires once with the current data and again on every change under the
        // node, so the chart is rebuilt each time.
        bpListener = query.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                // Labels and entries are cleared so that each snapshot fills its slots from empty
                // lists.
                xAxisLabel.clear()

                values.clear()

                val diastolic = ArrayList<Float>()
                val systolic = ArrayList<Float>()
                val readingTimes = ArrayList<Long>()

                // The three lists are filled in step, so index readingIndex refers to the same
                // reading in each. A missing diastolic or systolic child turns into the string
                // "null", and toFloat() then throws.
                for (postSnapshot in dataSnapshot.getChildren()) {
                    Log.d("mubi", postSnapshot.key.toString());

                    diastolic.add(postSnapshot.child("diastolic-value").value.toString().toFloat())
                    systolic.add(postSnapshot.child("systolic-value").value.toString().toFloat())
                    // Each key is parsed as a Long timestamp. A key that is not a plain integer
                    // throws NumberFormatException.
                    readingTimes.add(postSnapshot.key.toString().toLong())
                    Log.d("data--", postSnapshot.key.toString())
                }

                // Day view with 24 slots, for hours 0 to 23.
                if (type == 1) {


                    val cal = Calendar.getInstance()
                    cal.timeInMillis = startTime

                    // Formatting and parsing again with this pattern keeps only the time of day,
                    // so date.hours gives the reading's local hour.
                    val format1 = SimpleDateFormat("HH-mm-ss")




                    var count = 0
                    // For each hour, only the first reading in key order within that hour is
                    // plotted, because the inner loop breaks on the first match. readingIndex is
                    // that reading's position in diastolic and systolic.
                    for (hour in 0..23){
                        var dayHasReading = false
                        var readingIndex = 0
                        for (data in readingTimes){
                            Log.d("mubi-d",format1.parse(format1.format(data)).toString())

                            val date = format1.parse(format1.format(data))

                            if (hour == date.hours) {
                                dayHasReading = true
                                xAxisLabel.add(hour.toString())
                                values.add(Entry(count.toFloat(), diastolic[readingIndex]))
                                values.add(Entry(count.toFloat(), systolic[readingIndex]))
                                pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                break
                            }
                            readingIndex++
                        }

                        // An hour with no reading gets one zero entry and one color, and
                        // MyValueFormatter leaves it unlabelled.
                        if (!dayHasReading){
                            xAxisLabel.add(hour.toString())
                            values.add(Entry(count.toFloat(), 0f))
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                        }
                        count++
                    }

                }

                // Month and three-month views, with one slot per calendar day.
                if (type == 2 || type == 3) {



                    val cal = Calendar.getInstance()
                    cal.timeInMillis = startTime
                    val format = "dd-MM-yyyy"

                    val sdf = SimpleDateFormat(format)
                    // Formatting and parsing again with dd-MM-yyyy cuts both ends to local
                    // midnight, so days compare by equality below.
                    val current = sdf.parse(sdf.format(startTime))
                    val last = sdf.parse(sdf.format(endTime))


                    var count = 0
                    // This gives one slot per calendar day, from startTime's day through endTime's
                    // day, both inclusive. For example, the month tab spans 30 days back, which
                    // gives 31 slots.
                    for (date in current.rangeTo(last)) {

                        var dayHasReading = false
                        var readingIndex = 0
                        // As in the hour view, only the first reading of a day is plotted.
                        for (data in readingTimes){
                            if (sdf.parse(sdf.format(data))==date){
                            dayHasReading = true
                            Log.d("mubi-d",sdf.parse(sdf.format(data)).toString())
                            // This label uses the reading's time, while the empty-day label below
                            // uses the slot date. Both pass type, so tab 2 shows the day and month
                            // name and tab 3 only the day.
                            xAxisLabel.add(getDateCurrentTimeZone(data,type))
                                values.add(Entry(count.toFloat(), diastolic[readingIndex]))
                                values.add(Entry(count.toFloat(), systolic[readingIndex]))
                                pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                pointColors.add(resources.getColor(R.color.homeptal_mainColor))

                                break
                            }
                            readingIndex++
                        }

                        if (!dayHasReading){
                            xAxisLabel.add(getDateCurrentTimeZone(date.time,type))
                            values.add(Entry(count.toFloat(), 0f))
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                        }
                        count++
                    }

                }

                // Year view with 12 monthly slots of averaged readings.
                if (type == 4) {


                    val format3 = SimpleDateFormat("MMMM")
                    val cal = Calendar.getInstance()
                    cal.timeInMillis = startTime
                    // The first slot is the month after startTime's month. For example, a window
                    // starting in March gives slots from April through the next March.
                    cal.add(Calendar.MONTH, 1)

                    // Formatting and parsing with MMMM keeps only the month name, so current holds
                    // that month in a fixed default year.
                    var current = format3.parse(format3.format(cal.time))

                    // average the readings that fall into each month
                    for (count in  0..11){
                        var dayHasReading = false
                        var readingIndex = 0
                        val sdf = SimpleDateFormat("dd-MM-yyyy")
                        var diastolicTotal = 0f
                        var systolicTotal = 0f
                        var totalcount = 0
                        for (data in readingTimes) {


                            // Readings are matched by month name alone. Every matching reading is
                            // summed, unlike the hour and day views, which keep only the first.
                            if (format3.parse(format3.format(data))==
                                    format3.parse(format3.format(current))) {
                                Log.d("mubi-d", sdf.parse(sdf.format(data)).toString())


                                diastolicTotal = diastolicTotal+diastolic[readingIndex]
                                systolicTotal = systolicTotal+systolic[readingIndex]
                                totalcount++
                                dayHasReading = true
                            }

                            readingIndex++

                        }

                        if (dayHasReading){
                            xAxisLabel.add(format3.format(current))
                            // The averages are taken only when dayHasReading is true, so totalcount
                            // is at least 1 here. For example, readings of 120 and 130 in one month
                            // plot as 125.
                            values.add(Entry(count.toFloat(), diastolicTotal/totalcount.toFloat()))
                            values.add(Entry(count.toFloat(), systolicTotal/totalcount.toFloat()))
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                        }else{
                            xAxisLabel.add(format3.format(current))
                            values.add(Entry(count.toFloat(), 0f))
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                        }



                        // Advances current by one month for the next slot. The year part does not
                        // matter, because matching uses only the month name.
                        val cal = Calendar.getInstance()
                        cal.time = current
                        cal.add(Calendar.MONTH, 1)
                        current = cal.time



                    }
                }


                // All readings go into one data set, so diastolic and systolic points share one
                // dashed line, joined in entry order.
                val set1 = LineDataSet(values, "DataSet 1")

                set1.fillColor = Color.RED

                set1.setColors(pointColors)
                set1.lineWidth = 1f
                set1.enableDashedLine(1f,1f,1f)
                set1.circleRadius = 3f
                set1.setDrawCircleHole(false)
                set1.setCircleHoleColor(resources.getColor(R.color.background_light))
                // Hides the label on zero values, which are the placeholders for empty slots.
                set1.valueFormatter = MyValueFormatter();
                set1.valueTextSize = 10f

                // The chart is reset and cleared before setupChart, so the previous snapshot's or
                // range's data is not drawn with the new data.
                findViewById<LineChart>(R.id.chart1).fitScreen()
                 findViewById<LineChart>(R.id.chart1).data?.clearValues()
                 findViewById<LineChart>(R.id.chart1).xAxis.valueFormatter = null

                findViewById<LineChart>(R.id.chart1).notifyDataSetChanged()
                findViewById<LineChart>(R.id.chart1).clear()
                findViewById<LineChart>(R.id.chart1).invalidate()
                setupChart(findViewById<LineChart>(R.id.chart1), LineData(set1), resources.getColor(R.color.homeptal_mainColor))



            }

            // A cancelled query only logs a warning, and the chart keeps what it showed last.
            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("TAG", "loadPost:onCancelled", databaseError.toException())
            }
        })


    }

    /**
     * Formats timestamp in the default zone with a pattern chosen by type. Returns an empty string
     * if formatting throws.
     */
    fun getDateCurrentTimeZone(timestamp: Long, type:Int): String {
        try{
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timestamp
            // The formatter applies the default zone's offset itself.
            // The pattern depends on the tab. Type 1 gives the hour ("hh"), type 2 gives day/month
            // name (e.g. "05/March"), type 3 gives the day only, and type 4 gives the month name.
            // Any other type uses "dd-MMMM".
            var sdf = SimpleDateFormat("dd-MMMM")
           if (type == 1){
                sdf = SimpleDateFormat("hh")
            }else if (type == 2){
                sdf = SimpleDateFormat("dd/MMMM")
            }else if (type == 3){
                sdf = SimpleDateFormat("dd")
            }else if (type == 4){
                sdf = SimpleDateFormat("MMMM")
            }
            val currenTimeZone = calendar.time
            return sdf.format(currenTimeZone)
        }catch (e: Exception) {
        }

        return ""
    }

    /**
     * Shows zero as a blank label and formats any other value with the base ValueFormatter.
     */
    class MyValueFormatter : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            if (value == 0f)
                return ""
            return super.getFormattedValue(value)
        }
    }


    class MyBarDataSet(yVals: List<Entry>, label: String) : LineDataSet(yVals, label) {

        override fun getColor(index: Int): Int {
            getEntryForIndex(index).y.compareTo(0)
            return 0
        }
    }
    /**
     * Yields dates from startDate to endDateInclusive, stepDays apart. stepDays must be positive,
     * or hasNext stays true.
     */
    class DateIterator(
            val startDate: LocalDate,
            val endDateInclusive: LocalDate,
            val stepDays: Int
    ) : Iterator<LocalDate> {

        private var currentDate = startDate

        override fun hasNext() = currentDate <= endDateInclusive

        /**
         * Returns the current date and then advances, so startDate itself is the first value.
         */
        override fun next(): LocalDate {
            val next = currentDate
            currentDate = currentDate.plusDays(stepDays)
            return next
        }
    }

    /**
     * A closed range of Joda dates that can be walked a given number of days apart, one day by
     * default.
     */
    class DateProgression(
            override val start: LocalDate,
            override val endInclusive: LocalDate,
            val stepDays: Int = 1
    ) : Iterable<LocalDate>, ClosedRange<LocalDate> {
        override fun iterator(): Iterator<LocalDate> {
            return DateIterator(start, endInclusive, stepDays)
        }

        /**
         * Returns a new progression with the same ends and the given step, so inside this class
         * (a..b) step 7 walks weekly.
         */
        infix fun step(days: Int) = DateProgression(start, endInclusive, days)
    }

    /**
     * Lets a..b between two Joda LocalDate values build a one-day DateProgression inside this
     * class. The day loop in generateDefaultData works on java.util.Date, so it uses the imported
     * rangeTo instead.
     */
    operator fun LocalDate.rangeTo(other: LocalDate) = DateProgression(this, other)
}

/** The last millisecond of today. */
fun endOfTodayMillis(): Long {
    // Uses the device's default time zone, so the end of today is local time.
    val todayEnd = Calendar.getInstance()
    todayEnd.set(Calendar.HOUR_OF_DAY, 23)
    todayEnd.set(Calendar.MINUTE, 59)
    todayEnd.set(Calendar.SECOND, 59)
    todayEnd.set(Calendar.MILLISECOND, 999)
    return todayEnd.timeInMillis
}
