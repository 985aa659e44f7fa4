/*
 * Shows a body mass index analytics screen where the user picks a date range and a line chart
 * starts out empty. onCreate sets the layout, logs entry, then calls addComponent, which must run
 * after setContentView because it looks up every view by id. addComponent wires a radio group of
 * preset ranges and two date pickers, and each of them writes the same pair of yyyy-MM-dd strings,
 * start_date and end_date, and mirrors them in the two date fields. It also sets the first range
 * to yesterday through today, styles a point data set, and clears chart1. onPause logs exit, and
 * the nested formatter hides zero labels.
 */
package com.obrira.android.activity

import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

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
import com.obrira.android.R
import com.obrira.android.base.BaseActivity

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random

import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.SliceValue

class FitBmiActivity : BaseActivity() {
    /**
     * Assigned in addComponent before any listener can fire; reading start_date or end_date before
     * addComponent has run throws UninitializedPropertyAccessException.
     */
    lateinit var start_date: String
    lateinit var end_date: String
    private var rootView: View? = null
    lateinit var colors_array: ArrayList<Int>
    /**
     * Entry list handed to the LineDataSet built in addComponent; the x value of each entry is the
     * index IndexAxisValueFormatter uses to pick a label from xAxisLabel.
     */
    val values: MutableList<Entry> = ArrayList()
    val xAxisLabel = ArrayList<String>()
    /**
     * The pie slice lists start as null and become empty lists in addComponent.
     */
    private var pieData: ArrayList<SliceValue>? = null
    private var pieData1: ArrayList<SliceValue>? = null
    private var pieChartData: PieChartData? = null
    private var pieChartData1: PieChartData? = null
    private var pieChartData2: PieChartData? = null
    private var pieData2: ArrayList<SliceValue>? = null
    val lines: List<Line> = ArrayList()
    lateinit var previewData: LineChartData
    val pointColors: MutableList<Int> = ArrayList()
    var myColor = 0
    /**
     * Runs on every return to the screen, including coming back from BodyMassIndexActivity, so the
     * screen name is reported again each time.
     */
    override fun onResume() {
        super.onResume()
        setScreenAnalytics("BloodPressureAnalyticsScreen")
    }

    override fun injectView() {}
    override fun addComponent() {
        colors_array = ArrayList()
        // Opens the entry screen on top of this one; this activity stays on the back stack and
        // resumes after it.
        findViewById<RelativeLayout>(R.id.add).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this@FitBmiActivity, BodyMassIndexActivity::class.java))
        })
        myColor = resources.getColor(R.color.transparant)
        val radioGroupMenu = findViewById<RadioGroup>(R.id.radio_menu1)
        radioGroupMenu.setOnCheckedChangeListener { group, checkedId ->
            val checkedRadioButton = group.findViewById<View>(checkedId) as RadioButton
            // The checked id is cast to RadioButton, and its index among the group's children
            // picks the range, so the presets depend on child order in the layout: 0 is one day
            // back, 1 is 30, 2 is 90, 3 is 365 and 4 is custom.
            val clickedPos = group.indexOfChild(checkedRadioButton)
            if (clickedPos == 0) {
                // Every preset hides the custom date layout; only position 4 shows it, and it
                // leaves start_date and end_date unchanged.
                findViewById<LinearLayout>(R.id.custom_layout1).visibility = View.GONE
                val calenderDB2 = Calendar.getInstance()
                calenderDB2.add(Calendar.DATE, -1)
                // Locale.US keeps the digits and separators ASCII whatever the device locale, so
                // the strings stay in yyyy-MM-dd form.
                val dateFormatDB1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val calenderDB3 = Calendar.getInstance()
                (findViewById<View>(R.id.date_from_ratings) as EditText).setText(dateFormatDB1.format(calenderDB2.time))
                (findViewById<View>(R.id.date_to_ratings) as EditText).setText(dateFormatDB1.format(calenderDB3.time))
                start_date = dateFormatDB1.format(calenderDB2.time)
                end_date = dateFormatDB1.format(calenderDB3.time)
                val today = Calendar.getInstance()
                // Sets today to local midnight, then one day later; MILLISECOND is not reset, so
                // both values keep the current sub-second part.
                today[Calendar.HOUR_OF_DAY] = 0
                today[Calendar.MINUTE] = 0
                today[Calendar.SECOND] = 0
                val beginningTime = today.timeInMillis
                today.add(Calendar.DAY_OF_MONTH, 1)
                val endTime = today.timeInMillis
            } else if (clickedPos == 1) {
                findViewById<LinearLayout>(R.id.custom_layout1).visibility = View.GONE
                val calenderDB2 = Calendar.getInstance()
                // Calendar.add rolls over month and year boundaries, so subtracting 30 days from
                // the 5th of a month lands in the previous month.
                calenderDB2.add(Calendar.DATE, -30)
                val dateFormatDB1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val calenderDB3 = Calendar.getInstance()
                (findViewById<View>(R.id.date_from_ratings) as EditText).setText(dateFormatDB1.format(calenderDB2.time))
                (findViewById<View>(R.id.date_to_ratings) as EditText).setText(dateFormatDB1.format(calenderDB3.time))
                start_date = dateFormatDB1.format(calenderDB2.time)
                end_date = dateFormatDB1.format(calenderDB3.time)
                // startOfWeekMillis holds the current instant, and endOfWeekMillis is seven days
                // earlier, so the second value is the smaller one.
                val calendar = Calendar.getInstance()
                val date = Date()
                calendar.time = date
                val startOfWeekMillis = calendar.timeInMillis
                calendar.add(Calendar.DAY_OF_MONTH, -7)
                val endOfWeekMillis = calendar.timeInMillis
            } else if (clickedPos == 2) {
                findViewById<LinearLayout>(R.id.custom_layout1).visibility = View.GONE
                val calenderDB2 = Calendar.getInstance()
                calenderDB2.add(Calendar.DATE, -90)
                val dateFormatDB1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val calenderDB3 = Calendar.getInstance()
                (findViewById<View>(R.id.date_from_ratings) as EditText).setText(dateFormatDB1.format(calenderDB2.time))
                (findViewById<View>(R.id.date_to_ratings) as EditText).setText(dateFormatDB1.format(calenderDB3.time))
                start_date = dateFormatDB1.format(calenderDB2.time)
                end_date = dateFormatDB1.format(calenderDB3.time)
                val calendar = Calendar.getInstance()
                val date = Date()
                calendar.time = date
                val startOfWeekMillis = calendar.timeInMillis
                // Subtracting a month clamps the day, so the 31st goes to the last day of the
                // shorter previous month.
                calendar.add(Calendar.MONTH, -1)
                val endOfWeekMillis = calendar.timeInMillis
            } else if (clickedPos == 3) {
                findViewById<LinearLayout>(R.id.custom_layout1).visibility = View.GONE
                val calenderDB2 = Calendar.getInstance()
                calenderDB2.add(Calendar.DATE, -365)
                val dateFormatDB1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val calenderDB3 = Calendar.getInstance()
                (findViewById<View>(R.id.date_from_ratings) as EditText).setText(dateFormatDB1.format(calenderDB2.time))
                (findViewById<View>(R.id.date_to_ratings) as EditText).setText(dateFormatDB1.format(calenderDB3.time))
                start_date = dateFormatDB1.format(calenderDB2.time)
                end_date = dateFormatDB1.format(calenderDB3.time)
                val calendar = Calendar.getInstance()
                val date = Date()
                calendar.time = date
                val startOfWeekMillis = calendar.timeInMillis
                // On 29 February, subtracting a year gives 28 February.
                calendar.add(Calendar.YEAR, -1)
                val endOfWeekMillis = calendar.timeInMillis
            } else if (clickedPos == 4) {
                findViewById<LinearLayout>(R.id.custom_layout1).visibility = View.VISIBLE
            }
        }
        // Both calendars keep the time of day from when addComponent ran; the pickers only replace
        // year, month and day.
        val fromCalendar = Calendar.getInstance()
        val toCalendar = Calendar.getInstance()
        val layoutManager = LinearLayoutManager(this)
        // Picking a from date also rewrites end_date from toCalendar, so the pair is always taken
        // from the same two calendars.
        val fromDateListener = DatePickerDialog.OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->
            fromCalendar[Calendar.YEAR] = year
            // monthOfYear from DatePickerDialog is zero based, the same as Calendar.MONTH, so it
            // is stored unchanged.
            fromCalendar[Calendar.MONTH] = monthOfYear
            fromCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val s = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            (findViewById<View>(R.id.date_from_ratings) as EditText).setText(s.format(fromCalendar.time))
            start_date = s.format(fromCalendar.time)
            end_date = s.format(toCalendar.time)
        }
        // For the to date, start_date is read back from the from field so it matches what is shown.
        val cal2 = DatePickerDialog.OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->
            toCalendar[Calendar.YEAR] = year
            toCalendar[Calendar.MONTH] = monthOfYear
            toCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val s = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            (findViewById<View>(R.id.date_to_ratings) as EditText).setText(s.format(toCalendar.time))
            start_date = (findViewById<View>(R.id.date_from_ratings) as EditText).text.toString()
            end_date = s.format(toCalendar.time)
        }
        (findViewById<View>(R.id.date_from_ratings) as EditText).setOnClickListener {
            val calendar = Calendar.getInstance()
            // The from picker always opens on yesterday, not on the last date picked.
            calendar.add(Calendar.DATE, -1)
            val datePicker = DatePickerDialog(
                    this@FitBmiActivity, fromDateListener, calendar[Calendar.YEAR], calendar[Calendar.MONTH],
                    calendar[Calendar.DAY_OF_MONTH]
            )
            // toCalendar holds today until a to date is chosen, so the from date can never be
            // later than the current to date.
            datePicker.datePicker.maxDate = toCalendar.timeInMillis
            datePicker.show()
        }
        (findViewById<View>(R.id.date_to_ratings) as EditText).setOnClickListener {
            // Unlike the from picker, this one opens on the date last stored in toCalendar.
            val datePicker = DatePickerDialog(
                    this@FitBmiActivity, cal2, toCalendar[Calendar.YEAR], toCalendar[Calendar.MONTH],
                    toCalendar[Calendar.DAY_OF_MONTH]
            )
            // The limit is today, so the end can move earlier or later but never past today.
            datePicker.datePicker.maxDate = System.currentTimeMillis()
            datePicker.show()
        }
        // Mirrors preset 0 so the fields and the strings hold yesterday through today before any
        // radio button is checked; the group listener fires only when the checked button changes.
        val calenderDB2 = Calendar.getInstance()
        calenderDB2.add(Calendar.DATE, -1)
        val dateFormatDB1 = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calenderDB3 = Calendar.getInstance()
        (findViewById<View>(R.id.date_from_ratings) as EditText).setText(dateFormatDB1.format(calenderDB2.time))
        (findViewById<View>(R.id.date_to_ratings) as EditText).setText(dateFormatDB1.format(calenderDB3.time))
        // The pie lists are reset to empty here on each call, before any slices are added.
        pieData = ArrayList()
        pieData1 = ArrayList()
        pieData2 = ArrayList()
        start_date = dateFormatDB1.format(calenderDB2.time)
        end_date = dateFormatDB1.format(calenderDB3.time)
        val today = Calendar.getInstance()
        today[Calendar.HOUR_OF_DAY] = 0
        today[Calendar.MINUTE] = 0
        today[Calendar.SECOND] = 0
        val beginningTime = today.timeInMillis
        today.add(Calendar.DAY_OF_MONTH, 1)
        val endTime = today.timeInMillis
        // Points are styled as solid filled circles of radius 7 with a zero-width line.
        // vals.colors takes pointColors, so the library picks each point's colour from that list.
        val vals = LineDataSet(values, "DataSet 1")
        vals.colors = pointColors
        vals.lineWidth = 0f
        vals.enableDashedLine(0f, 1f, 0f)
        vals.setCircleRadius(7f)
        vals.setDrawCircleHole(false)
        vals.circleHoleColor = resources.getColor(R.color.icon_background_color)
        vals.valueFormatter = MyValueFormatter()
        vals.valueTextSize = 10f
        // fitScreen drops any zoom, clearValues is skipped when the chart has no data, and clear()
        // then invalidate() redraw the chart in its no-data state.
        findViewById<LineChart>(R.id.chart1).fitScreen()
        findViewById<LineChart>(R.id.chart1).data?.clearValues()
        findViewById<LineChart>(R.id.chart1).xAxis.valueFormatter = null
        findViewById<LineChart>(R.id.chart1).notifyDataSetChanged()
        findViewById<LineChart>(R.id.chart1).clear()
        findViewById<LineChart>(R.id.chart1).invalidate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bmi_analytics)
        // Any exception from the log call is swallowed, so setting up the views still happens.
        try {
            callLog("IN", "RatingsView")
        } catch (e: Exception) {
        }
        // Order matters: addComponent and setUpToolbar both call findViewById, so they need the
        // layout set above.
        addComponent()
        setUpToolbar()
    }

    private fun setUpToolbar() {
        (findViewById<View>(R.id.toolbarTitle) as AppCompatTextView).text = resources.getString(R.string.body_mass_index)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(View.OnClickListener { onBackPressed() })
        // Hides the image view with id activity_main_redtv, which is part of the shared toolbar
        // layout.
        val icon = findViewById<View>(R.id.activity_main_redtv) as AppCompatImageView
        icon.visibility = View.GONE
    }

    class MyValueFormatter : ValueFormatter() {
        /**
         * Zero shows as an empty label, so points at 0 carry no text, and any other value, such as
         * 22.5, uses the library's default formatting.
         */
        override fun getFormattedValue(value: Float): String {
            return if (value == 0f) {
                ""
            } else {
                super.getFormattedValue(value)
            }
        }
    }

    class MyBarDataSet(yVals: List<Entry?>?, label: String?) : LineDataSet(yVals, label) {
        override fun getColor(index: Int): Int {
            val v = getEntryForIndex(index).y
            val c = if (v < 0) -1 else if (v == 0f) 0 else 1
            return 0
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // As with the entry log, a failure here is swallowed so that onPause still finishes
            // normally.
            callLog("OUT", "RatingsView")
        } catch (e: Exception) {
        }
    }

    fun getRandomColor(): Int {
        val random = Random()
        // nextInt(256) returns 0 to 255 inclusive, so each channel covers its whole range, and
        // alpha 255 makes the colour fully opaque.
        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256))
    }

    /**
     * Makes the chart read only: touch, drag, scaling and pinch zoom are off, the legend and right
     * axis are hidden, and the left and bottom axes use the main colour. The color parameter is
     * not read.
     */
    private fun setupChart(chart: LineChart, data: LineData, color: Int) {
        // no description text
        chart.description.isEnabled = false
        chart.setDrawGridBackground(false)
        chart.setTouchEnabled(false)
        chart.isDragEnabled = false
        chart.setScaleEnabled(false)
        chart.setPinchZoom(false)
        val m = chart.legend
        m.isEnabled = false
        val y11 = chart.axisLeft
        y11.isEnabled = true
        val y1 = chart.axisRight
        y1.isEnabled = false
        val x = chart.xAxis
        x.isEnabled = true
        x.position = XAxis.XAxisPosition.BOTTOM
        x.textColor = resources.getColor(R.color.homeptal_mainColor)
        x.textSize = 10f
        x.axisLineColor = resources.getColor(R.color.homeptal_mainColor)
        y11.setAxisLineColor(resources.getColor(R.color.homeptal_mainColor))
        y11.textColor = resources.getColor(R.color.homeptal_mainColor)
        // Adds 20 units of padding on every side so the circles and value labels at the edges are
        // not clipped.
        chart.setExtraOffsets(20f, 20f, 20f, 20f)
        val xAxis = chart.xAxis
        // Labels come from xAxisLabel by rounded x value; an x of 2 shows xAxisLabel[2], and an
        // index outside the list shows an empty label.
        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabel)
    }

    override fun showEmptyView(msg: String) {

    }
}
