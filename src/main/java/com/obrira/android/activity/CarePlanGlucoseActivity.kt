/*
 * Charts a user's blood glucose readings from the Firebase Realtime Database as a line chart, over
 * a period picked with a radio group. addComponent reads the vital model from the intent, wires up
 * the controls and draws today by hour. Each radio change calls generateDefaultData with a time
 * window and an aggregation type. generateDefaultData replaces any earlier listener with one on
 * timestamp-keyed readings. On every snapshot it rebuilds the shared values, xAxisLabel and
 * pointColors lists into one slot per hour, day or month, then setupChart redraws the chart with
 * red and cyan lines at the model's high and low values.
 */
package com.obrira.android.activity

import android.annotation.SuppressLint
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

import lecho.lib.hellocharts.model.ColumnChartData
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue

import me.moallemi.tools.daterange.date.rangeTo

/**
 * Needs a VitalSampleModel under the intent extra "data" and a user id from mPref; without the
 * extra, the cast in addComponent throws.
 */
class CarePlanGlucoseActivity : BaseActivity() {
    override fun injectView() {

    }

    override fun showEmptyView(msg: String) {

    }

    private var pieData: ArrayList<SliceValue>? = null
    private var pieChartData: PieChartData? = null
    private var pieData1: ArrayList<SliceValue>? = null
    private var pieChartData1: PieChartData? = null
    private var pieData2: ArrayList<SliceValue>? = null
    private var pieChartData2: PieChartData? = null
    private var rootView: View? = null
    /**
     * Set at the start of addComponent; setupChart later reads its high and low values, so it must
     * be assigned before any snapshot arrives.
     */
    lateinit var vital: VitalSampleModel
    @SuppressLint("SetTextI18n")
    override fun addComponent() {
        // The same high and low values shown in these two labels become the chart's limit lines in
        // setupChart.
        vital = intent.getSerializableExtra("data") as VitalSampleModel
        findViewById<TextView>(R.id.upper).text = "${vital.highValue}"
        findViewById<TextView>(R.id.lower).text = "${vital.lowValue}"
        // Opens the entry screen for a new glucose reading; the live listener from
        // generateDefaultData redraws this chart when the database under the queried window
        // changes.
        findViewById<AppCompatButton>(R.id.add_measurment).setOnClickListener {
            startActivity(
                Intent(this, CarePlanMeasurmentActivity::class.java)
                    .putExtra("type","blood-glucose")
            )
        }
        // The radio index picks the range and the aggregation mode: 0 is today by hour (1), 1 is
        // the last 30 days by day (2), 2 is the last 3 months by day (3), 3 is the last year by
        // month (4).
        findViewById<RadioGroup>(R.id.radio_menu1).setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<View>(checkedId) as RadioButton
            // indexOfChild counts every child view of the group, so the mapping below assumes the
            // four buttons are its only children, in menu order.
            val idx = group.indexOfChild(radioButton)
            // start_date here is yesterday, while the charted window runs from today's midnight to
            // the next midnight; neither date string is used in the query.
            if (idx == 0) {
                val currentTime = Calendar.getInstance()
                currentTime.add(Calendar.DATE, -1)
                val dt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                start_date = dt.format(currentTime.time)
                end_date = dt.format(Calendar.getInstance().time)
                val cal = Calendar.getInstance()
                cal[Calendar.HOUR_OF_DAY] = 0
                cal[Calendar.MINUTE] = 0
                cal[Calendar.SECOND] = 0
                val start = cal.timeInMillis
                cal.add(Calendar.DATE, 1)
                // Midnight of the following day, so hourly mode covers exactly today.
                val end = cal.timeInMillis
                // The lower bound goes first; generateDefaultData's parameter named from is the
                // earlier time.
                generateDefaultData(start, end, 1)
            } else if (idx == 1) {
                val currentTime = Calendar.getInstance()
                currentTime.add(Calendar.DATE, -30)
                var dt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                start_date = dt.format(currentTime.time)
                end_date = dt.format(Calendar.getInstance().time)
                // The window ends now and starts 30 calendar days earlier at the same time of day.
                val end = Calendar.getInstance()
                val date = Date()
                end.time = date
                val to = end.timeInMillis
                end.add(Calendar.DATE, -30)
                val from = end.timeInMillis
                // Type 2 labels each day as day and full month name, for example "07/March" in an
                // English locale.
                generateDefaultData(from, to, 2)

            } else if (idx == 2) {
                val currentTime = Calendar.getInstance()
                currentTime.add(Calendar.DATE, -90)
                var dt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                start_date = dt.format(currentTime.time)
                end_date = dt.format(Calendar.getInstance().time)
                val end = Calendar.getInstance()
                val date = Date()
                end.time = date
                val to = end.timeInMillis
                // Goes back three calendar months, which can differ by a day or two from the 90
                // days used for start_date.
                end.add(Calendar.MONTH, -3)
                val from = end.timeInMillis
                // Type 3 labels each day by its day of month only.
                generateDefaultData(from, to, 3)
            } else if (idx == 3) {
                val currentTime = Calendar.getInstance()
                currentTime.add(Calendar.DATE, -365)
                var dt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                start_date = dt.format(currentTime.time)
                end_date = dt.format(Calendar.getInstance().time)
                val end = Calendar.getInstance()
                val date = Date()
                end.time = date
                val to = end.timeInMillis
                // Goes back one calendar year; type 4 then charts the twelve months after from's
                // month.
                end.add(Calendar.YEAR, -1)
                val from = end.timeInMillis
                generateDefaultData(from, to, 4)
            }
        }
        colors_array = ArrayList()
        // db must be set before the generateDefaultData call below; the radio listener cannot fire
        // earlier, because registering it does not invoke it for the current selection.
        db = FirebaseDatabase.getInstance()
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        val start = cal.timeInMillis
        cal.add(Calendar.DATE, 1)
        val end = cal.timeInMillis
        // The first view is today by hour, the same window as radio index 0.
        generateDefaultData(start, end, 1)

    }

    lateinit var colors_array: ArrayList<Int>
    override fun onResume() {
        super.onResume()
    }

    /**
     * Back navigation just calls onBackPressed, and the red indicator image is hidden on this
     * screen.
     */
    private fun setUpToolbar() {
        findViewById<AppCompatTextView>(R.id.toolbarTitle).text = resources.getString(R.string.glucose)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { view: View? -> onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }

    lateinit var previewData: ColumnChartData
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflate before addComponent, which looks up its views by id and cannot find them without
        // this layout.
        setContentView(R.layout.activity_care_plan_glucose)

        // Logging failures are swallowed so they cannot stop the screen from opening.
        try {
            callLog("IN", "RatingsView")
        } catch (e2: Exception) {
        }

        addComponent()
        setUpToolbar()
    }

    override fun onPause() {
        super.onPause()
        try {
            // Pairs with the IN entry logged in onCreate; failures are ignored here as well.
            callLog("OUT", "RatingsView")
        } catch (e2: Exception) {
        }
    }

    override fun onDestroy() {
        // Detaches the live listener so no snapshot callback touches this activity's views after
        // it is destroyed.
        glucoseListener?.let { glucoseQuery?.removeEventListener(it) }
        super.onDestroy()
    }

    lateinit var db: FirebaseDatabase
    lateinit var start_date: String
    lateinit var end_date: String
    /**
     * Chart points, rebuilt from scratch on each snapshot; each point's x value is its slot index.
     */
    val values: MutableList<Entry> = ArrayList()
    /**
     * One label per slot, at the same index as that slot's x value; setupChart passes this list to
     * the x-axis formatter after each rebuild.
     */
    val xAxisLabel = ArrayList<String>()

    /**
     * Returns an opaque color with each RGB channel drawn uniformly from 0 to 255.
     */
    fun getRandomColor(): Int {
        val rnd = Random()
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
    }

    val lines: MutableList<Line> = ArrayList()
    /**
     * Makes the chart read-only (touch, drag, scale and pinch off), hides the legend and right
     * axis, puts the x axis at the bottom, and marks the vital's high and low values on the left
     * axis.
     */
    private fun setupChart(chart: LineChart, data: LineData, color: Int) {
        // The first data set's point colours come from pointColors, so generateDefaultData must
        // fill pointColors before calling this.
        val et = data.getDataSetByIndex(0)
        (et as LineDataSet).circleColors = pointColors

        // no description text
        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)

        // enable touch gestures
        chart.setTouchEnabled(false)

        // enable scaling and dragging
        chart.isDragEnabled = false
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)

        // Red marks the model's high value and cyan its low value, both on the left axis.
        val ll1 = LimitLine(vital.highValue.toFloat())
        ll1.lineColor = Color.RED
        ll1.lineWidth = 2f
        chart.getAxisLeft().addLimitLine(ll1)
        val ll2 = LimitLine(vital.lowValue.toFloat())
        ll2.lineColor = Color.CYAN
        ll2.lineWidth = 2f
        chart.getAxisLeft().addLimitLine(ll2)
        chart.data = data

        val l = chart.legend
        l.isEnabled = false
        chart.axisLeft.isEnabled = true
        chart.axisRight.isEnabled = false
        chart.xAxis.isEnabled = true
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.textColor = resources.getColor(R.color.homeptal_mainColor)
        chart.xAxis.textSize = 10f
        chart.xAxis.axisLineColor = resources.getColor(R.color.homeptal_mainColor)
        chart.axisLeft.axisLineColor = resources.getColor(R.color.homeptal_mainColor)
        chart.axisLeft.textColor = resources.getColor(R.color.homeptal_mainColor)

        chart.setExtraOffsets(20f, 20f, 20f, 20f)
        // Maps each integer x value to the label at that index in xAxisLabel; for example, x 3 in
        // hourly mode shows "3".
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabel)
    }

    /**
     * Colors for the chart points, cleared and refilled together with values on every snapshot.
     */
    val pointColors: MutableList<Int> = ArrayList()
    /**
     * The live query and its listener are kept so that the next generateDefaultData call and
     * onDestroy can detach them.
     */
    private var glucoseQuery: Query? = null
    private var glucoseListener: ValueEventListener? = null
    /**
     * from is the lower bound and to the upper bound of the time window, both in epoch
     * milliseconds.
     */
    private fun generateDefaultData(from: Long, to: Long, type: Int) {
        // Detach the previous window's listener first; otherwise both listeners would keep
        // rewriting the same shared lists and chart.
        glucoseListener?.let { glucoseQuery?.removeEventListener(it) }
        // Read up to the end of today, so a reading added while this screen is open is charted.
        val query = db.getReference("blood-glucose").child(mPref!!.id.toString()).orderByKey()
            .startAt(from.toString()).endAt(maxOf(to, endOfTodayMillis()).toString())
        glucoseQuery = query
        // addValueEventListener fires once with the current data and again on every later change
        // within the range, so each callback redraws the chart in full.
        glucoseListener = query.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Clear the shared lists first, because each snapshot rebuilds them whole.
                    xAxisLabel.clear()
                    pointColors.clear()
                    values.clear()
                    var datas = mutableListOf<Float>()
                    val dates = mutableListOf<Long>()
                    // Children arrive in key order. Each key is parsed as epoch milliseconds and
                    // its value child as the reading, so datas[j] and dates[j] describe the same
                    // reading.
                    snapshot.children.forEach {
                        Log.d("mubi", "${it.key}")
                        datas.add("${it.child("value").value}".toFloat())
                        dates.add("${it.key}".toLong())
                        Log.d("data--", snapshot.toString())
                    }

                    // In hourly mode, each hour takes the first reading in key order whose local
                    // hour matches, not an average; hours with no reading plot as 0.
                    if (type == 1) {
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = from
                        var formatter = SimpleDateFormat("HH-mm-ss")
                        var i = 0
                        // This always produces 24 points with x values 0 to 23, labelled 0 to 23.
                        for (e in 0..23) {
                            var dayHasReading = false
                            var j = 0
                            for (it in dates) {

                                Log.d("mubi-d", "${formatter.parse(formatter.format(it))}")
                                // Formatting to HH-mm-ss and parsing back gives a time on a fixed
                                // day whose hours field is the reading's local hour; for example,
                                // a reading at 14:35 fills slot 14.
                                if (formatter.parse(formatter.format(it)).hours == e) {
                                    // Check if the hour is present or not
                                    xAxisLabel.add("$e")
                                    values.add(Entry(i.toFloat(), datas[j]))
                                    pointColors.add(
                                        resources.getColor(
                                            R.color.homeptal_mainColor
                                        )
                                    )
                                    dayHasReading = true
                                    break
                                }

                                j++
                            }
                            if (!dayHasReading) {
                                xAxisLabel.add("$e")
                                values.add(Entry(i.toFloat(), 0.0f))
                                pointColors.add(
                                    resources.getColor(
                                        R.color.homeptal_mainColor
                                    )
                                )
                            }

                            i++
                        }
                    } else if (type == 2 || type == 3) {
                        // The daily modes behave like hourly mode: each day takes its first
                        // reading in key order rather than an average, and empty days plot as 0.
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = from
                        var formatter = SimpleDateFormat("dd-MM-yyyy")
                        var i = 0
                        // Formatting to "dd-MM-yyyy" and parsing back truncates both bounds to
                        // local midnight. A 30-day window therefore yields 31 daily slots, with
                        // both ends included.
                        val start_dates = formatter.parse(formatter.format(from))
                        val end_dates = formatter.parse(formatter.format(to))
                        for (e in start_dates..end_dates) {
                            var dayHasReading = false
                            var j = 0
                            for (it in dates) {
                                // Both sides are truncated to local midnight, so equality means
                                // the reading falls on this slot's calendar day.
                                if (formatter.parse(formatter.format(it))==e) {
                                    Log.d("mubi-d",
                                        "${formatter.parse(formatter.format(it))}"
                                    )
                                    // Check if the day is present or not
                                    xAxisLabel.add("${getDateCurrentTimeZone(it, type)}")
                                    values.add(Entry(i.toFloat(), datas[j]))
                                    pointColors.add(
                                        resources.getColor(
                                            R.color.homeptal_mainColor
                                        )
                                    )
                                    pointColors.add(
                                        resources.getColor(
                                            R.color.homeptal_mainColor
                                        )
                                    )
                                    dayHasReading = true
                                    break
                                }

                                j++
                            }
                            if (!dayHasReading) {
                                // Empty days are labelled from the slot date itself, in the same
                                // pattern that days with a reading get from their timestamp.
                                xAxisLabel.add("${getDateCurrentTimeZone(e.time, type)}")
                                values.add(Entry(i.toFloat(), 0.0f))
                                pointColors.add(
                                    resources.getColor(
                                        R.color.homeptal_mainColor
                                    )
                                )
                            }

                            i++
                        }

                    }
                    else if(type==4){
                        // Monthly mode parses month names back into dates, so only the month is
                        // compared, never the year.
                        val formatter2 = SimpleDateFormat("MMMM")
                        val cal = Calendar.getInstance()
                        cal.timeInMillis = from
                        // Starting one month after from makes the twelve slots end at the current
                        // month; for example, with from in June of last year, the slots run July
                        // through June.
                        cal.add(Calendar.MONTH,1)
                        var date = formatter2.parse(formatter2.format(cal.time))
                        // This always produces 12 monthly slots, one per month name.
                        for(a in 0..11){
                            val formatter = SimpleDateFormat("dd-MM-yyyy")
                            var dayHasReading = false
                            var j = 0
                            var count=0
                            var dat=0f
                            for (it in dates) {
                                // Readings are matched by month name alone. Readings from the
                                // first days of the window, in from's month of last year, are
                                // therefore summed into the last slot together with this year's
                                // readings of that month.
                                if (formatter2.parse(formatter2.format(it))
                                        .equals(formatter2.parse(formatter2.format(date)))
                                ) {
                                    Log.d("mubi-d",
                                        "${formatter.parse(formatter.format(it))}"
                                    )
                                    dat=datas[j]+dat
                                    count++
                                    dayHasReading=true
                                }
                                j++

                            }
                            // average of the month's readings
                            if(dayHasReading){
                                xAxisLabel.add("${formatter2.format(date)}")
                                // count is at least 1 here because dayHasReading is set only when a
                                // reading was added. For example, readings 100 and 140 give 120.
                                values.add(Entry(a.toFloat(), dat / count))
                                pointColors.add(
                                    resources.getColor(
                                        R.color.homeptal_mainColor
                                    )
                                )
                                pointColors.add(
                                    resources.getColor(
                                        R.color.homeptal_mainColor
                                    )
                                )
                            }else {
                                xAxisLabel.add("${formatter2.format(date)}")
                                values.add(Entry(a.toFloat(), 0.0f))
                                pointColors.add(
                                    resources.getColor(
                                        R.color.homeptal_mainColor
                                    )
                                )
                            }
                            // Advance the slot date by one month; its year does not matter,
                            // because only month names are compared.
                            val cals = Calendar.getInstance()
                            cals.time = date
                            cals.add(Calendar.MONTH,1)
                            date=cals.time
                        }

                    }
                    // The data set is a thin dashed line with small filled circles, and its point
                    // values are formatted by FitBloodPressureActivity's formatter.
                    var set1 = LineDataSet(values, "DataSet 1")
                    set1.setColors(pointColors)
                    set1.lineWidth = 1f
                    set1.enableDashedLine(1f, 1f, 1f)
                    set1.circleRadius = 3f
                    set1.setDrawCircleHole(false)
                    set1.circleHoleColor = resources.getColor(R.color.background_light)
                    set1.valueFormatter = FitBloodPressureActivity.MyValueFormatter()
                    set1.valueTextSize = 10f
                    // Reset the zoom, drop the old values and x formatter, and clear the chart
                    // before setupChart applies the new data.
                    findViewById<LineChart>(R.id.chart1).fitScreen()
                    findViewById<LineChart>(R.id.chart1).data?.clearValues()
                    findViewById<LineChart>(R.id.chart1).xAxis.valueFormatter = null
                    findViewById<LineChart>(R.id.chart1).notifyDataSetChanged();
                    findViewById<LineChart>(R.id.chart1).clear();
                    findViewById<LineChart>(R.id.chart1).invalidate();
                    setupChart(
                        findViewById<LineChart>(R.id.chart1),
                        LineData(set1),
                        resources.getColor(R.color.homeptal_mainColor)
                    )
                }

                // Nothing happens on a cancelled read, so the chart keeps whatever it last showed.
                override fun onCancelled(error: DatabaseError) {

                }

            })
    }

    /**
     * Formats a timestamp in the default time zone and locale with a pattern chosen by type:
     * 12-hour clock hour for 1, day and full month name with a slash for 2, day of month for 3,
     * month name for 4, and day-month name for anything else. Any exception gives an empty string;
     * for example, type 3 on the seventh gives "07".
     */
    fun getDateCurrentTimeZone(timestamp: Long,type: Int): String? {
        return try {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = timestamp
            // The formatter applies the default zone offset to the instant.
          var  sdf =  SimpleDateFormat(
              "dd-MMMM"
          )
            if(type==1){
                sdf =  SimpleDateFormat(
                    "hh"
                )
            }
           else if(type==2){
                sdf =  SimpleDateFormat(
                "dd/MMMM"
                )
            }
          else  if(type==3){
                sdf =  SimpleDateFormat(
                "dd"
            )
            }
          else  if(type==4){
                sdf =  SimpleDateFormat(
                    "MMMM"
                )
            }
            val currentTimeZone = calendar.time
            sdf.format(currentTimeZone)

        } catch (e: Exception) {
            ""
        }
    }

}
