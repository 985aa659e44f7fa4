/*
 * Shows a user's blood glucose readings from Firebase Realtime Database as a line chart over a
 * chosen time range. addComponent wires a five-option radio group, two date fields and their
 * pickers, and charts the current day at start. Each choice becomes a millisecond range and a type
 * code passed to generateDefaultData. That method runs a one-shot key-range query, buckets the
 * readings into hourly or daily points with zero for empty buckets, and refills the shared values,
 * xAxisLabel and pointColors lists, which setupChart then reads to draw chart1. pickedDays turns
 * the two date fields into whole-day bounds for custom ranges.
 */
package com.obrira.android.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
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
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue
import me.moallemi.tools.daterange.date.rangeTo

/**
 * Most state lives in fields that addComponent sets from onCreate. db and the date strings are
 * lateinit, so addComponent must run before any query or read of them.
 */
class FitGlucoseActivity : BaseActivity() {
    private var pieData: java.util.ArrayList<SliceValue>? = null
    private var pieData1: java.util.ArrayList<SliceValue>? = null
    private var pieData2: java.util.ArrayList<SliceValue>? = null

    private lateinit var pieChartData: PieChartData
    private lateinit var pieChartData1: PieChartData
    private lateinit var pieChartData2: PieChartData
    private var rootView: View? = null




    override fun injectView() {
    }

    override fun showEmptyView(msg: String) {
    }

    /**
     * Assigned in addComponent before the first call to generateDefaultData, which reads it to
     * build every query.
     */
    lateinit var db: FirebaseDatabase
    /**
     * Written as yyyy-MM-dd strings by each range choice and each picker callback, kept in step
     * with the two date fields.
     */
    lateinit var start_date: String
    lateinit var end_date: String
    lateinit var previewData: LineChartData


    /**
     * Needs the layout already set, since every listener and the first load look views up with
     * findViewById. It ends by charting the current day with the same bounds and type as the first
     * radio option.
     */
    override fun addComponent() {
        colors_array = ArrayList<Int>()


        db = FirebaseDatabase.getInstance()

        // Each option maps to a range and a type code. Index 0 is the current day by hour (type
        // 1), 1 is 30 days (type 2), 2 is 90 days (type 3), 3 is one year (type 4), and 4 only
        // reveals the custom date fields.
        findViewById<RadioGroup>(R.id.radio_menu1).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // The cast assumes every child of radio_menu1 that can be checked is a
                // RadioButton. selectedIndex is its position among the group's children.
                val selectedRadioButton = group.findViewById<View>(checkedId) as RadioButton
                val selectedIndex = group.indexOfChild(selectedRadioButton)

                // The chart covers the current calendar day. The query runs from local midnight to
                // the same time one day later, bucketed into 24 hourly slots.
                if (selectedIndex == 0) {
                    findViewById<LinearLayout>(R.id.custom_layout1).visibility = View.GONE

                    val cal_s = Calendar.getInstance()
                    cal_s.add(Calendar.DATE, -1)
                    var myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val cal_e = Calendar.getInstance()
                    findViewById<EditText>(R.id.date_from_ratings).setText(myFormat.format(cal_s.time))
                    findViewById<EditText>(R.id.date_to_ratings).setText(myFormat.format(cal_e.time))
                    var temp_s = myFormat.format(cal_s.time)
                    var temp_e = myFormat.format(cal_e.time)
                    start_date = temp_s
                    end_date = temp_e
                    val cal_s1 = Calendar.getInstance()
                    var fromMillis: Long = 0
                    cal_s1.set(Calendar.HOUR_OF_DAY, 0)
                    cal_s1.set(Calendar.MINUTE, 0)
                    cal_s1.set(Calendar.SECOND, 0)
                    fromMillis = cal_s1.getTimeInMillis()
                    cal_s1.add(Calendar.DATE, 1)
                    var toMillis = cal_s1.getTimeInMillis()
                    generateDefaultData(fromMillis,toMillis,1)

                } else if (selectedIndex == 1) {
                    findViewById<LinearLayout>(R.id.custom_layout1).visibility = View.GONE
                    val cal_s = Calendar.getInstance()
                    // The fields show the day 30 days back through today. The query below uses the
                    // same span, measured from the current moment rather than from midnight.
                    cal_s.add(Calendar.DATE, -30)
                    var myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val cal_e = Calendar.getInstance()
                    findViewById<EditText>(R.id.date_from_ratings).setText(myFormat.format(cal_s.time))
                    findViewById<EditText>(R.id.date_to_ratings).setText(myFormat.format(cal_e.time))
                    var temp_s = myFormat.format(cal_s.time)
                    var temp_e = myFormat.format(cal_e.time)
                    start_date = temp_s
                    end_date = temp_e
                    val date = Date()
                    val cal_hr = Calendar.getInstance()
                    cal_hr.setTime(date)
                    var toMillis: Long = 0
                    toMillis = cal_hr.getTimeInMillis()
                    cal_hr.add(Calendar.DATE, -30)
                    var fromMillis = cal_hr.getTimeInMillis()
                    // toMillis holds now and fromMillis holds thirty days earlier, so the
                    // earlier bound goes first.
                    generateDefaultData(fromMillis,toMillis,2)

                } else if (selectedIndex == 2) {
                    findViewById<LinearLayout>(R.id.custom_layout1).visibility = View.GONE

                    val cal_s = Calendar.getInstance()
                    cal_s.add(Calendar.DATE, -90)
                    var myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val cal_e = Calendar.getInstance()
                    findViewById<EditText>(R.id.date_from_ratings).setText(myFormat.format(cal_s.time))
                    findViewById<EditText>(R.id.date_to_ratings).setText(myFormat.format(cal_e.time))
                    var temp_s = myFormat.format(cal_s.time)
                    var temp_e = myFormat.format(cal_e.time)
                    start_date = temp_s
                    end_date = temp_e
                    val date = Date()
                    val cal_hr = Calendar.getInstance()
                    cal_hr.setTime(date)
                    var toMillis: Long = 0
                    toMillis = cal_hr.getTimeInMillis()
                    cal_hr.add(Calendar.DATE, -90)
                    var fromMillis = cal_hr.getTimeInMillis()
                    // The query spans 90 days back from now, bucketed by day with
                    // day-of-month labels.
                    generateDefaultData(fromMillis,toMillis,3)

                } else if (selectedIndex == 3) {
                    findViewById<LinearLayout>(R.id.custom_layout1).visibility = View.GONE
                    val cal_s = Calendar.getInstance()
                    cal_s.add(Calendar.DATE, -365)
                    var myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val cal_e = Calendar.getInstance()
                    findViewById<EditText>(R.id.date_from_ratings).setText(myFormat.format(cal_s.time))
                    findViewById<EditText>(R.id.date_to_ratings).setText(myFormat.format(cal_e.time))
                    var temp_s = myFormat.format(cal_s.time)
                    var temp_e = myFormat.format(cal_e.time)
                    start_date = temp_s
                    end_date = temp_e
                    val date = Date()
                    val cal_hr = Calendar.getInstance()
                    cal_hr.setTime(date)
                    var toMillis: Long = 0
                    toMillis = cal_hr.getTimeInMillis()
                    // The one-year query steps back with YEAR rather than 365 days, so across a
                    // February 29 it spans 366 days.
                    cal_hr.add(Calendar.YEAR, -1)
                    var fromMillis = cal_hr.getTimeInMillis()
                    generateDefaultData(fromMillis,toMillis,4)

                }else if (selectedIndex == 4) {
                    // No query runs here. The chart changes only once the user picks a date in one
                    // of the revealed fields.
                    findViewById<LinearLayout>(R.id.custom_layout1).visibility = View.VISIBLE



                }
            }
        })


        // cal holds the picked from date and cal2 the picked to date. Both start at the current
        // moment, so cal2 caps the from picker until a to date is picked.
        val cal = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        val mLayoutManager = LinearLayoutManager(this)

        // Stores the picked day in cal, shows it in the from field, and reloads. Because
        // loadPickedRange reads the fields, the to field's current text supplies the other bound.
        val date1 = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            val myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            findViewById<EditText>(R.id.date_from_ratings).setText(myFormat.format(cal.getTime()))
            start_date = myFormat.format(cal.getTime())
            end_date = myFormat.format(cal2.getTime())
            loadPickedRange()
        }

        // Stores the picked day in cal2 and reloads. It also changes the from picker's upper
        // limit, which is read from cal2 each time that picker opens.
        val date2 = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal2.set(Calendar.YEAR, year)
            cal2.set(Calendar.MONTH, monthOfYear)
            cal2.set(Calendar.DAY_OF_MONTH, dayOfMonth)

            val myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            findViewById<EditText>(R.id.date_to_ratings).setText(myFormat.format(cal2.getTime()))
            start_date = myFormat.format(cal.getTime())
            end_date = myFormat.format(cal2.getTime())
            loadPickedRange()
        }
        findViewById<EditText>(R.id.date_from_ratings).setOnClickListener {
            val c = Calendar.getInstance()
            c.add(Calendar.DATE, -1)
            // Opens on yesterday. maxDate set to cal2 keeps the from day no later than the chosen
            // to day.
            val dpd = DatePickerDialog(this@FitGlucoseActivity, date1, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
            dpd.datePicker.maxDate = cal2.timeInMillis
            dpd.show()
        }
        findViewById<EditText>(R.id.date_to_ratings).setOnClickListener {
            // Opens on the last picked to day and allows nothing after the current moment.
            val dpd = DatePickerDialog(this@FitGlucoseActivity, date2, cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), cal2.get(Calendar.DAY_OF_MONTH))
            dpd.datePicker.maxDate = System.currentTimeMillis()
            dpd.show()
        }
        // Start-up state matches option 0. The fields show yesterday and today, and the chart
        // shows the current day by hour.
        val cal_s = Calendar.getInstance()
        cal_s.add(Calendar.DATE, -1)
        var myFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val cal_e = Calendar.getInstance()
        findViewById<EditText>(R.id.date_from_ratings).setText(myFormat.format(cal_s.time))
        findViewById<EditText>(R.id.date_to_ratings).setText(myFormat.format(cal_e.time))
        var temp_s = myFormat.format(cal_s.time)
        var temp_e = myFormat.format(cal_e.time)
        pieData = ArrayList()
        pieData1 = ArrayList()
        pieData2 = ArrayList()
        start_date = temp_s
        end_date = temp_e

        val cal_s1 = Calendar.getInstance()
        var fromMillis: Long = 0
        cal_s1.set(Calendar.HOUR_OF_DAY, 0)
        cal_s1.set(Calendar.MINUTE, 0)
        cal_s1.set(Calendar.SECOND, 0)
        // Hour, minute and second are zeroed, but milliseconds are not, so fromMillis keeps the
        // current millisecond part. For example, 14:07:31.250 becomes 00:00:00.250.
        fromMillis = cal_s1.getTimeInMillis()

        cal_s1.add(Calendar.DATE, 1)
        var toMillis = cal_s1.getTimeInMillis()
        generateDefaultData(fromMillis,toMillis,1)

    }

    /** Charts the days the two fields show: the whole from day through the whole to day. */
    private fun loadPickedRange() {
        // For example, fields 2024-03-01 and 2024-03-03 give bounds from the start of March 1 to
        // 23:59:59.999 on March 3.
        val (from, to) = pickedDays()
        // Custom ranges always use type 2, so they get daily points labelled dd/MMMM whatever
        // their length.
        generateDefaultData(from, to, 2)
    }


    /**
     * Sets the title text and a back icon whose tap calls onBackPressed, and hides the
     * activity_main_redtv image.
     */
    private fun setUpToolbar() {

        (findViewById<TextView>(R.id.toolbarTitle)).text = resources.getString(R.string.glucose)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
                findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(View.OnClickListener {

                    onBackPressed()
                })



        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * setContentView must come first, because addComponent and setUpToolbar both look up views in
     * this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_glucose_analytics)
        // Any exception from callLog is swallowed, so it cannot stop the screen from being built.
        try {
            callLog("IN","RatingsView")
        }catch (E: Exception){}

        addComponent()
        setUpToolbar()

}

    override fun onPause() {
        super.onPause()
        try {
            // As in onCreate, a failure here is caught and ignored, so the pause still completes.
            callLog("OUT","RatingsView")
        }catch (E: Exception){}
    }

    /**
     * Returns an empty string for zero and the base formatting for every other value, so zero
     * points carry no value text.
     */
    class MyValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return if (value ==0f) "" else super.getFormattedValue(value)
        }
    }

    lateinit var colors_array:ArrayList<Int>
    /**
     * Each of red, green and blue is drawn from 0 to 255, with alpha fixed at 255, so the colour
     * is fully opaque.
     */
    fun getRandomColor(): Int {
        val rnd = Random()
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256))
    }

    class MyBarDataSet(yVals: List<Entry>, label: String) : LineDataSet(yVals, label) {

        override fun getColor(index: Int): Int {

            val e = getEntryForIndex(index)

            val sign = if (e.y < 0)
                -1
            else if (e.y == 0f)
                0
            else
                1
            return 0
        }
    }

    var myColor: Int = 0
    /**
     * values, xAxisLabel and pointColors are refilled by each query callback and read by
     * setupChart. An entry at x = n is labelled by xAxisLabel[n].
     */
    val values = mutableListOf<Entry>()
    val xAxisLabel = ArrayList<String>()
    val lines = mutableListOf<Line>()
    val pointColors = mutableListOf<Int>()
    /**
     * Must run after the callback has filled pointColors and xAxisLabel, because it reads both.
     * Touch, drag, scale and zoom are turned off, so the chart is display-only.
     */
    private fun setupChart(chart: LineChart, data: LineData, color: Int) {
        val set1 = data.getDataSetByIndex(0) as LineDataSet
        // Circle colours are taken from pointColors, which the bucketing loops fill alongside the
        // entries.
        set1.circleColors = pointColors

        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setTouchEnabled(false)
        chart.setDragEnabled(false)
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)
        chart.data = data
        val legend = chart.legend
        legend.isEnabled = false
        chart.axisLeft.isEnabled = true
        chart.axisRight.isEnabled = false
        chart.xAxis.isEnabled = true
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM


        chart.getXAxis().setTextColor(resources.getColor(R.color.homeptal_mainColor)); // set the color
        chart.xAxis.setTextSize(10f)


        chart.xAxis.axisLineColor=resources.getColor(R.color.homeptal_mainColor)
        chart.axisLeft.axisLineColor=resources.getColor(R.color.homeptal_mainColor)
        chart.axisLeft.setTextColor(resources.getColor(R.color.homeptal_mainColor)); // set the color
        chart.setExtraOffsets(20f, 20f, 20f, 20f);
        // Maps each x index to a label. For example, in hourly mode x = 5 shows "5", and an index
        // outside the list shows no label.
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabel)
    }

    /**
     * from must be the earlier bound and to the later one. type picks the bucketing: 1 is
     * hourly slots, 2, 3 and 4 are daily points, and it also selects the label format in
     * getDateCurrentTimeZone.
     */
    private fun generateDefaultData(from: Long,to: Long,type: Int) {
        val dateFormat: SimpleDateFormat
        dateFormat = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
        // Keys are compared as strings against the string forms of from and to, so the range
        // follows numeric order only while every key and both bounds have the same number of
        // digits.
        val glucoseReadings = db.getReference("blood-glucose").child(mPref.id.toString())
                .orderByKey().startAt(from.toString()).endAt(to.toString())
        // Fires once with the current data. Later database changes do not redraw the chart until
        // another range is chosen.
        glucoseReadings.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                xAxisLabel.clear()
                var temp = arrayListOf<Float>()
                var temp2 = arrayListOf<Long>()
                pointColors.clear()
                var temp_val: Entry
                values.clear()
                // Keys are read as millisecond timestamps and each child's "value" as a float. A
                // key that is not a whole number, or a value that is not a number, makes toLong or
                // toFloat throw inside this callback.
                for (snapshot in dataSnapshot.children) {
                    Log.d("mubi",snapshot.key.toString())
                    temp.add((snapshot.child("value").value.toString().toFloat()))
                    temp2.add(snapshot.key.toString().toLong())
                    Log.d("data--", dataSnapshot.toString())}
                val calendar = Calendar.getInstance()

                if (type ==1){
                    calendar.setTimeInMillis(from)
                    var x = 0.0f
                    // Formatting a timestamp and parsing it back keeps only the local time of day.
                    // Its hours field then gives 0 to 23.
                    var dateFormat = SimpleDateFormat("HH-mm-ss")
                    // One slot per value of i, so the chart always has 24 points. For example, a
                    // reading whose parsed hour is 5 lands at x = 5 with the label "5".
                    for (i in 0..23) {
                        var available = false
                        // The first reading in key order that falls in the hour wins. With
                        // ascending keys, that is the earliest reading in that hour, and later
                        // ones are dropped.
                        for ((jj1,tt) in temp2.withIndex()) {
                            Log.d("mubi-d",  dateFormat.parse(dateFormat.format(tt)).toString())

                            var simdate = dateFormat.parse(dateFormat.format(tt))
                            var hr = simdate.hours
                            if (!(hr.equals(i))){
                                continue
                            }else{
                                xAxisLabel.add(i.toString())
                                available = true
                                temp_val = Entry(x,temp.get(jj1))
                                values.add(temp_val)
                                pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                break
                            }

                            }
                        // An hour with no reading still gets a point at zero and a label, so x
                        // always equals the hour.
                        if (available.equals(false)){
                            xAxisLabel.add(i.toString())
                            temp_val =  Entry(x,0f)
                            values.add(temp_val)
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                        }
                        x +=1
                    }

                }

                // One point per day between from and to. Type 2 labels read "dd/MMMM", type 3
                // labels read "dd" and type 4 labels read "MMMM".
                if (type ==2 ||type ==3 ||type ==4) {
                    calendar.setTimeInMillis(from)
                    var x = 0.0f

                    // Formatting to dd-MM-yyyy and parsing back truncates a timestamp to local
                    // midnight of its day.
                    var dateFormat = SimpleDateFormat("dd-MM-yyyy")
                    // sim_e_date is the first day and sim_f_date the last day, so a partial first
                    // or last day still counts.
                    var sim_e_date = dateFormat.parse(dateFormat.format(from))

                    var sim_f_date = dateFormat.parse(dateFormat.format(to))
                    for (i in sim_e_date.rangeTo(sim_f_date)) { // loop through all dates of the range
                        var available = false
                        for ((jj1,tt) in temp2.withIndex()) {
                            // Matches a reading to the current day by comparing both as midnight
                            // Dates. As with the hourly slots, only the first reading of each day
                            // is plotted.
                            if (!(dateFormat.parse(dateFormat.format(tt)).equals(i))){
                                continue
                            }else{

                                Log.d("mubi-d",  dateFormat.parse(dateFormat.format(tt)).toString())
                                // The label comes from the reading's own timestamp, but the format
                                // is the type's, so the label names the day.
                                xAxisLabel.add(getDateCurrentTimeZone(tt,type))
                                available = true
                                temp_val = Entry(x,temp.get(jj1))
                                values.add(temp_val)
                                pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                                break
                            }

                        }
                        // A day with no reading gets a zero point labelled from the iterated day,
                        // which keeps x in step with the day's position in the range.
                        if (available.equals(false)){
                            xAxisLabel.add(getDateCurrentTimeZone(i.time,type))
                            temp_val =  Entry(x,0f)
                            values.add(temp_val)
                            pointColors.add(resources.getColor(R.color.homeptal_mainColor))
                        }
                        x +=1
                    }


                }


                // values, pointColors and xAxisLabel were cleared at the start of this callback, so
                // the data set holds only this query's points.
                val set11 = LineDataSet(values, "DataSet 1")
                set11.setColors(pointColors) //pointColors = List<Int>
                set11.setLineWidth(1f)
                // The three arguments are the dash length, space length and phase, giving a dotted
                // line between points.
                set11.enableDashedLine(1f,1f,1f)
                set11.setCircleRadius(3f)
                set11.setDrawCircleHole(false)
                set11.setCircleHoleColor(resources.getColor(R.color.background_light))
                set11.setValueFormatter(FitBloodPressureActivity.MyValueFormatter())
                set11.setValueTextSize(10f)


                // Clears the previous data, zoom and axis formatter before setupChart installs the
                // new data and a new label formatter.
                findViewById<LineChart>(R.id.chart1).fitScreen()
                findViewById<LineChart>(R.id.chart1).data?.clearValues()
                findViewById<LineChart>(R.id.chart1).xAxis.setValueFormatter(null)

                findViewById<LineChart>(R.id.chart1).notifyDataSetChanged()

                findViewById<LineChart>(R.id.chart1).clear()
                findViewById<LineChart>(R.id.chart1).invalidate()





                setupChart(findViewById(R.id.chart1), LineData(set11), resources.getColor(R.color.homeptal_mainColor))
            }

            // Only logs the error. The chart keeps whatever it showed before.
            override fun onCancelled(databaseError: DatabaseError) {
                Log.w("TAG", "loadPost:onCancelled", databaseError.toException())
            }


        })

    }

    /**
     * Formats a millisecond timestamp in the default time zone with a pattern chosen by type. Any
     * other type uses "dd-MMMM", for example "07-March".
     */
    fun getDateCurrentTimeZone(timestamp: Long, type: Int): String {
        try{
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(timestamp)
            var sdf = SimpleDateFormat("dd-MMMM")

            if (type ==1){
               // "hh" is the 12-hour hour, so 13:00 and 01:00 both format as "01".
               sdf = SimpleDateFormat("hh")
            }else if (type ==2){
               sdf = SimpleDateFormat("dd/MMMM")
            }else if (type ==3){
               sdf = SimpleDateFormat("dd")
            }else if (type ==4){
               sdf = SimpleDateFormat("MMMM")
            }

            val currenTimeZone = calendar.getTime() as Date
            return sdf.format(currenTimeZone)

        }catch (e: Exception) {

        }
        // Reached only when formatting throws, so the caller gets an empty label.
        return ""
    }





}

/**
 * The days that a health-data screen's two date fields show, in milliseconds: from the start of
 * the from day to the last millisecond of the to day.
 */
fun Activity.pickedDays(): Pair<Long, Long> {
    // Parsing a yyyy-MM-dd field gives local midnight of that day, and text that does not parse
    // throws instead of returning null.
    val f = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    val from = f.parse(findViewById<EditText>(R.id.date_from_ratings).text.toString())!!.time
    // 86399999 is 24 × 3600 × 1000 − 1 = 86,400,000 − 1 milliseconds, so the upper bound is
    // 23:59:59.999 on the to day.
    return Pair(from, f.parse(findViewById<EditText>(R.id.date_to_ratings).text.toString())!!.time + 86399999)
}
