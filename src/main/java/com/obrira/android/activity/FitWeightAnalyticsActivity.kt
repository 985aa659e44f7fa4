/*
 * Charts a user's daily average weight from Google Fit over a date range picked from preset radio
 * buttons or two date fields. addComponent wires these controls, fills the fields with yesterday
 * and today, and loads the last day first. Every load goes through generateDefaultData, which
 * subscribes to weight recording, reads the history in one-day buckets and passes each bucket's
 * data sets to displayDataSet. That method appends points, axis labels and lines to the shared
 * values, xAxisLabel and lines lists, which the read listener clears before each new result and
 * then draws. onCreate must set the layout before addComponent runs, because addComponent looks up
 * its views at once.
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
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.android.gms.tasks.OnSuccessListener
import com.obrira.android.R
import com.obrira.android.base.BaseActivity

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit

import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.Line
import lecho.lib.hellocharts.model.LineChartData
import lecho.lib.hellocharts.model.PieChartData
import lecho.lib.hellocharts.model.PointValue
import lecho.lib.hellocharts.model.SliceValue
import lecho.lib.hellocharts.util.ChartUtils
import lecho.lib.hellocharts.view.LineChartView

/**
 * Screen showing Google Fit weight history as a point chart, with range selection through a radio
 * group and two date pickers.
 */
class FitWeightAnalyticsActivity : BaseActivity(){
    lateinit var colors_array :  ArrayList<Int>
    private var rootView: View? =null
    /**
     * Start and end of the shown range as yyyy-MM-dd strings; every preset and picker change
     * rewrites both, and addComponent assigns them before any read.
     */
    lateinit var start_date:String
    lateinit var end_date:String
private lateinit var pieData: ArrayList<SliceValue>
    private lateinit var pieData1: ArrayList<SliceValue>
    private lateinit var pieData2: ArrayList<SliceValue>
    private var pieChartData: PieChartData?=null
    private var pieChartData1: PieChartData?=null
    private var pieChartData2: PieChartData?=null
    /**
     * Shared accumulators filled by displayDataSet across all buckets of one read and cleared at
     * the start of the next successful read, so they only ever hold the latest range.
     */
    val values: MutableList<PointValue> = ArrayList()
    val xAxisLabel: ArrayList<AxisValue> = ArrayList()
    val lines: MutableList<Line> = ArrayList()
    lateinit var previewData: LineChartData
    /**
     * Read scopes used to pick the signed-in Google account for the recording and history clients;
     * it includes TYPE_WEIGHT, the type the weight read asks for.
     */
    val fitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_READ)

        .addDataType(DataType.AGGREGATE_HEIGHT_SUMMARY, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
        .addDataType(HealthDataTypes.TYPE_BLOOD_PRESSURE, FitnessOptions.ACCESS_READ)
        .addDataType(HealthDataTypes.TYPE_BLOOD_GLUCOSE, FitnessOptions.ACCESS_READ)
        .addDataType(HealthDataTypes.TYPE_OXYGEN_SATURATION, FitnessOptions.ACCESS_READ)
        .addDataType(
            HealthDataTypes.TYPE_BODY_TEMPERATURE, FitnessOptions.ACCESS_READ)
        .addDataType(
            DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
        .addDataType(
            DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)

        .build()


    /**
     * BaseActivity hook with nothing to do here.
     */
    override fun injectView() {
    }

    /**
     * Called from onCreate after setContentView; it wires the range controls and pickers, then
     * loads the one-day default range.
     */
    override fun addComponent() {

        colors_array = ArrayList()

        val radio = findViewById<RadioGroup>(R.id.radio_menu1);
        // The range is chosen by the checked button's position in the group, not by its id, so the
        // button order in the layout decides the mapping: 0 is one day, 1 is 30 days, 2 is 90
        // days, 3 is one year and 4 is custom.
        radio.setOnCheckedChangeListener { group, checkedId ->
            val radioButton = group.findViewById<View>(checkedId) as RadioButton
            val index = group.indexOfChild(radioButton); // index will give you the position
            if (index == 0){
                findViewById<LinearLayout>(R.id.custom_layout1).setVisibility(View.GONE)

                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, -1)
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val calendar2 = Calendar.getInstance()


                findViewById<EditText>(R.id.date_from_ratings).setText(sdf.format(calendar.time))
                findViewById<EditText>(R.id.date_to_ratings).setText(sdf.format(calendar2.time))
                start_date=sdf.format(calendar.time)
                end_date=sdf.format(calendar2.time)
                // The query runs from exactly one day before now until now, not from midnight, so
                // the day buckets start at the current time of day.
                var c = Calendar.getInstance();
                var Now: Date = Date();
                c.setTime(Now)

                var end = c.getTimeInMillis()

                c.add(Calendar.DAY_OF_MONTH, -1);
                var start= c.getTimeInMillis();
                generateDefaultData(start,end)


            }  else if (index == 1){
                findViewById<LinearLayout>(R.id.custom_layout1).setVisibility(View.GONE)

                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, -30)
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val calendar2 = Calendar.getInstance()


                findViewById<EditText>(R.id.date_from_ratings).setText(sdf.format(calendar.time))
                findViewById<EditText>(R.id.date_to_ratings).setText(sdf.format(calendar2.time))
                start_date=sdf.format(calendar.time)
                end_date=sdf.format(calendar2.time)
                var c = Calendar.getInstance();
                var Now: Date = Date();
                c.setTime(Now)

                var end = c.getTimeInMillis()

                // Thirty days back from now in one-day buckets gives 30 buckets, which become x
                // positions 1 to 30 in the chart.
                c.add(Calendar.DAY_OF_MONTH, -30);
                var start= c.getTimeInMillis();
                generateDefaultData(start,end)

            } else if (index == 2){
                findViewById<LinearLayout>(R.id.custom_layout1).setVisibility(View.GONE)

                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, -90)
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val calendar2 = Calendar.getInstance()


                findViewById<EditText>(R.id.date_from_ratings).setText(sdf.format(calendar.time))
                findViewById<EditText>(R.id.date_to_ratings).setText(sdf.format(calendar2.time))
                start_date=sdf.format(calendar.time)
                end_date=sdf.format(calendar2.time)
                var c = Calendar.getInstance();
                var Now: Date = Date();
                c.setTime(Now)

                var end = c.getTimeInMillis()

                c.add(Calendar.DAY_OF_MONTH, -90);
                var start= c.getTimeInMillis();
                generateDefaultData(start,end)

            } else if (index == 3){
                findViewById<LinearLayout>(R.id.custom_layout1).setVisibility(View.GONE)
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, -365)
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                val calendar2 = Calendar.getInstance()


                findViewById<EditText>(R.id.date_from_ratings).setText(sdf.format(calendar.time))
                findViewById<EditText>(R.id.date_to_ratings).setText(sdf.format(calendar2.time))
                start_date=sdf.format(calendar.time)
                end_date=sdf.format(calendar2.time)
                var c = Calendar.getInstance();
                var Now: Date = Date();
                c.setTime(Now)

                var end = c.getTimeInMillis()

                // The query steps back one calendar year, while the from field above shows 365
                // days back.
                c.add(Calendar.YEAR, -1);
                var start= c.getTimeInMillis();
                generateDefaultData(start,end)
            } else if (index == 4){

                // Custom only reveals the date fields; the previous chart stays until a date is
                // picked in one of them.
                findViewById<LinearLayout>(R.id.custom_layout1).setVisibility(View.VISIBLE)

            }
        }
        // Picked from and to dates, both starting at now; each picker listener reads the other
        // calendar, so one pick keeps the other side's last value.
        val myCalendar = Calendar.getInstance()
        val myCalendar2 = Calendar.getInstance()
        var layoutManager = LinearLayoutManager(this)
        // From-date listener: stores the pick, shows it, refreshes both range strings and reloads
        // through loadPickedRange.
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val myFormat = "yyyy-MM-dd"
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            findViewById<EditText>(R.id.date_from_ratings).setText(sdf.format(myCalendar.time))
            start_date=sdf.format(myCalendar.time)
            end_date=sdf.format(myCalendar2.time)
            loadPickedRange()

        }
        // To-date listener, the mirror of the one above for the end date.
        val date2 = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar2[Calendar.YEAR] = year
            myCalendar2[Calendar.MONTH] = monthOfYear
            myCalendar2[Calendar.DAY_OF_MONTH] = dayOfMonth
            val myFormat = "yyyy-MM-dd"
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            findViewById<EditText>(R.id.date_to_ratings).setText(sdf.format(myCalendar2.time))
            start_date=sdf.format(myCalendar.time)
            end_date=sdf.format(myCalendar2.time)
            loadPickedRange()

        }
        // The from picker always opens on yesterday, and its upper bound is the current to date,
        // so a start later than the end cannot be picked; before any to pick that bound is the
        // moment the activity set up its calendars.
        findViewById<EditText>(R.id.date_from_ratings).setOnClickListener {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.DATE,-1)
            val mDatePicker = DatePickerDialog(this, date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
            mDatePicker.datePicker.maxDate=myCalendar2.timeInMillis
            mDatePicker.show()
        }
        findViewById<EditText>(R.id.date_to_ratings).setOnClickListener {
            // Unlike the from picker, this one opens on the last picked to date.
            val mDatePicker = DatePickerDialog(this, date2, myCalendar2.get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                myCalendar2.get(Calendar.DAY_OF_MONTH))
            // The end picker's upper bound is today, so
            // future dates cannot be picked.
            mDatePicker.datePicker.maxDate=System.currentTimeMillis()
            mDatePicker.show()
        }
        // Initial state matches the first preset: fields show yesterday and today, and the query
        // covers the last 24 hours.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE,-1)
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val calendar2 = Calendar.getInstance()


        findViewById<EditText>(R.id.date_from_ratings).setText(sdf.format(calendar.time))
        findViewById<EditText>(R.id.date_to_ratings).setText(sdf.format(calendar2.time))
        pieData=ArrayList()
        pieData1=ArrayList()
        pieData2=ArrayList()

        start_date=sdf.format(calendar.time)
        end_date=sdf.format(calendar2.time)

        var c = Calendar.getInstance();
        var Now: Date = Date();
        c.setTime(Now)

        var end = c.getTimeInMillis()

        c.add(Calendar.DAY_OF_MONTH, -1);
        var start= c.getTimeInMillis();
        generateDefaultData(start,end)
    }
    /** Charts the days the two fields show, from the start of the from day to the end of the to day (not past now). */
    private fun loadPickedRange() {
        val (from, toDayEnd) = pickedDays()
        val to = minOf(toDayEnd, System.currentTimeMillis())
        // A Fit read refuses an end at or before its start (a to day before the from day).
        if (to > from) generateDefaultData(from, to)
    }
    /**
     * Sets the title, makes the back icon act as the back button and hides the red toolbar icon;
     * onCreate calls it after addComponent.
     */
    private fun setUpToolbar() {

        findViewById<TextView>(R.id.toolbarTitle).text = resources.getString(R.string.weight)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility = View.GONE
    }


    /**
     * The IN and OUT log calls are wrapped so any exception from them is swallowed and never stops
     * screen setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weight_analytics)
        try {
            callLog("IN", "RatingsView")
        } catch (e: Exception) {
        }
        addComponent()
        setUpToolbar()
    }

    /**
     * Logs OUT on every pause, while IN is logged only once in onCreate.
     */
    override fun onPause() {
        super.onPause()
        try {
            callLog("OUT", "RatingsView")
        } catch (e: Exception) {
        }
    }


    /**
     * Fully opaque color with each RGB channel drawn from 0 to 255; a new Random is made on each
     * call.
     */
    fun getRandomColor(): Int {
        val random = Random()
        return Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256))

    }
    /**
     * Both times are epoch milliseconds; the range is split into one-day buckets counted from
     * startTime, so each bucket yields at most one weight summary per source.
     */
    private fun generateDefaultData(startTime: Long, endTime: Long) {
        val dateFormat = DateFormat.getDateInstance()
        Log.i("StepCounter", "Range Start: ${dateFormat.format(startTime)}")
        Log.i("StepCounter", "Range End: ${dateFormat.format(endTime)}")
        // Weight points are aggregated into the weight summary type, whose average field
        // displayDataSet plots.
        val readRequest =
            DataReadRequest.Builder()
                .aggregate(DataType.TYPE_WEIGHT, DataType.AGGREGATE_WEIGHT_SUMMARY)
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .setLimit(1)
                .build()
        // The account comes from the Fit scopes above; the failure listener below is attached only
        // to the subscribe task.
        val account = GoogleSignIn.getAccountForExtension(this, fitnessOptions)
        // Subscribe to weight recording first, then read the daily weight history
        Fitness.getRecordingClient(this, account)
            .subscribe(DataType.TYPE_WEIGHT)
            .addOnSuccessListener(
                OnSuccessListener {
                    Log.d("WeightFit", "success " )
                    // The history read starts only after the subscription succeeds.
                    Fitness.getHistoryClient(this, account)
                .readData(readRequest)
                             .addOnSuccessListener { response ->
                                 values.clear()
                                 xAxisLabel.clear()
                                 lines.clear()
                                 // Shown before any bucket is handled; it stays visible if no
                                 // bucket carries an average, while the chart is still redrawn
                                 // from the emptied lists.
                                 findViewById<TextView>(R.id.no_data_text).setVisibility(View.VISIBLE)
                                 // One-based bucket counter used as the x position; it advances
                                 // for empty days too, so gaps keep their place on the axis.
                                 var j =0
                                 for (bucket in response.buckets) {
                                     j++
                                     var dataSets = bucket.dataSets
                                     Log.d("WeightFitBuckets", dataSets.size.toString())
                                     for (dataSet in dataSets) {
                                         displayDataSet(j, dataSet)
                                     }
                                 }
                                 // Built only after every bucket is processed, so the chart holds
                                 // one line per non-empty data set of this read.
                                 var chartTop = LineChartData(lines)
                                 val axisY = Axis().setHasLines(false)
                                 chartTop.setAxisYLeft(axisY)
                                 val axisX = Axis()
                                 axisX.setLineColor(ChartUtils.COLOR_ORANGE)
                                 chartTop.setAxisXBottom(
                                     axisX.setValues(
                                         xAxisLabel
                                     )
                                 )
                                 // Sets the chart's base value to zero.
                                 chartTop.setBaseValue(0.0F)
                                 previewData=LineChartData(chartTop)
                                 findViewById<LineChartView>(R.id.chart).setZoomEnabled(false)
                                 findViewById<LineChartView>(R.id.chart).setLineChartData(chartTop)

                            }
                }
            )
            .addOnFailureListener {
                // Logs a failed subscription; in that case no read is made and the chart keeps its
                // previous content.
                Log.d("WeightFit", "fail "+it.toString())
            }
    }

    /**
     * position is the one-based bucket index from the read listener; it becomes the x value of
     * every point and label added here.
     */
    fun displayDataSet(position: Int, dataSet: DataSet) {
        // Day in two digits followed by the full month name, in the device's default locale; it is
        // used for both logs and axis labels.
        val df2: SimpleDateFormat = SimpleDateFormat("dd MMMM")
        val df: DateFormat = DateFormat.getTimeInstance()
        Log.e("History", "Name:" + dataSet.isEmpty());
        Log.e("History", "Data point:" + dataSet.getDataPoints().size);
        // A day with no data still gets an x slot: a blank label and a value of zero.
        if (dataSet.isEmpty()) {
            xAxisLabel.add(AxisValue(position.toFloat(), "".toCharArray()))
            values.add(
                PointValue(
                    (position).toFloat(),
                    (0).toFloat()
                )
            )
        } else {
            for (dp in dataSet.dataPoints) {
                Log.d("History", "Data point:");
                Log.d("History", "Type: " + dp.dataType.name)
                Log.d(
                    "History",
                    "Start: " + df2.format(dp.getStartTime(TimeUnit.MILLISECONDS)) + " " + df.format(
                        dp.getStartTime(TimeUnit.MILLISECONDS)
                    )
                );
                Log.d(
                    "History",
                    "End: " + df2.format(dp.getEndTime(TimeUnit.MILLISECONDS)) + " " + df.format(
                        dp.getEndTime(TimeUnit.MILLISECONDS)
                    )
                );
                // Of the summary's fields only the one named average is plotted; its label comes
                // from the data point's start time.
                for (field in dp.dataType.fields) {
                    if (field.name == "average") {
                        // Hidden as soon as any average arrives; each new load shows it again
                        // first.
                        findViewById<TextView>(R.id.no_data_text).setVisibility(View.GONE)
                        Log.d("WeightFit", position.toString() + "zz" + dp.getValue(field).asFloat())
                        xAxisLabel.add(
                            AxisValue(
                                position.toFloat(),
                                df2.format(dp.getStartTime(TimeUnit.MILLISECONDS)).toCharArray()
                            )
                        )
                        values.add(
                            PointValue(
                                (position).toFloat(),
                                (dp.getValue(field).asFloat()).toFloat()
                            )
                        )
                    }

                }
            }
            // One line per non-empty data set, drawn as green points on a blue line with no
            // connecting segments.
            var line = Line(values);
            line.setColor(ChartUtils.COLOR_BLUE);
            line.setHasPoints(true);
            line.setHasLines(false);
            line.setPointColor(ChartUtils.COLOR_GREEN);
            lines.add(line);
        }

    }

    /**
     * No empty view is shown for this screen; the no_data text covers the case of an empty result.
     */
    override fun showEmptyView(msg: String) {
    }

}
