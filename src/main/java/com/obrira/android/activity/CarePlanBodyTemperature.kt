/*
 * Shows a user's body temperature readings from Firebase Realtime Database as a column chart over
 * a range picked with a radio group: today, the last 30 days, the last three months or the last
 * year. addComponent wires the controls, sets db and loads today's range, and each radio choice
 * computes start and end millis plus a type from 1 to 4 for generateDefaultData. That method
 * detaches the previous listener and attaches a new one. The new listener's onDataChange rebuilds
 * the shared values and xAxisLabel lists into one slot per hour, day or month, then redraws the
 * chart. tempQuery and tempListener hold the live listener so a new range or onDestroy can detach
 * it.
 */
package com.obrira.android.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import java.text.SimpleDateFormat
import java.util.ArrayList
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

class CarePlanBodyTemperature : BaseActivity() {
    lateinit var colors_array : ArrayList<Int>
    /**
     * Bar heights for the current chart, one per slot, kept in step with xAxisLabel: entry n of
     * each list describes the same column. Both are cleared before each query and again at the
     * start of each onDataChange, so a repeat callback never appends to an old chart.
     */
    val values: MutableList<SubcolumnValue> = ArrayList()
    val xAxisLabel = ArrayList<AxisValue>();
    /**
     * Receives a copy of each refreshed chart's data in onDataChange; it is lateinit, so reading
     * it before the first callback throws.
     */
    lateinit var previewData : ColumnChartData;
    private var pieChartData: PieChartData? = null
    private var pieData: ArrayList<SliceValue>? = null
    private var pieChartData1: PieChartData? = null
    private var pieData1: ArrayList<SliceValue>? = null
    private var pieChartData2: PieChartData? = null
    private var pieData2: ArrayList<SliceValue>? = null

    private var rootView: View? = null
    lateinit var start_date: String
    lateinit var end_date: String

    lateinit var db: FirebaseDatabase;
    /**
     * The query and listener currently attached, kept as a pair so the listener can be removed
     * from the same query it was added to, when a new range is chosen or the activity is
     * destroyed.
     */
    private var tempQuery: Query? = null
    private var tempListener: ValueEventListener? = null
    /**
     * Must run after setContentView, since every control is looked up by id; db is assigned before
     * the generateDefaultData call at the end, which reads it.
     */
    override fun addComponent() {

          colors_array = ArrayList()

        // Opens the measurement screen with the extra type set to "body-temp".
        findViewById<AppCompatButton>(R.id.add_measurment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                startActivity(Intent(this@CarePlanBodyTemperature, CarePlanMeasurmentActivity::class.java).putExtra("type", "body-temp"))
            }
        })
        db = FirebaseDatabase.getInstance();

        findViewById<RadioGroup>(R.id.radio_menu1).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(radioGroup: RadioGroup?, i: Int) {
                // The range is chosen by the checked button's index among the group's children,
                // not by its id, so the order of buttons in the layout decides which range each
                // one loads; the cast expects each child to be a RadioButton.
                val radioButton = radioGroup!!.findViewById<View>(i) as RadioButton
                val position = radioGroup.indexOfChild(radioButton)
                if (position == 0) {
                    var start_millis : Long;
                    var end_millis : Long;
                    // start_date and end_date are day strings, yesterday and today here, kept
                    // apart from the millis range that is queried below.
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DATE, -1)
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val cal1 = Calendar.getInstance()
                    start_date = sdf.format(cal.time)
                    end_date = sdf.format(cal1.time)
                    // The queried range runs from local midnight today to local midnight tomorrow;
                    // opening the screen at 15:20 gives 00:00 today to 00:00 tomorrow, charted as
                    // 24 hourly slots (type 1).
                    val calendar = Calendar.getInstance()
                    // Milliseconds are not reset.
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    start_millis = calendar.timeInMillis;
                    calendar.add(Calendar.DATE, 1);
                    end_millis = calendar.timeInMillis;

                    generateDefaultData(start_millis, end_millis, 1)

                } else if (position == 1) {

                    // The day strings span 30 days back to today.
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DATE, -30)
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val cal1 = Calendar.getInstance()

                    start_date = sdf.format(cal.time)
                    end_date = sdf.format(cal1.time)

                    var start_millis : Long;
                    var end_millis : Long;

                    val calendar = Calendar.getInstance()
                    val inst = Date()
                    calendar.setTime(inst)
                    // This option queries the last 30 days up to now and charts one column per
                    // day (type 2).
                    end_millis = calendar.timeInMillis;

                    calendar.add(Calendar.DATE, -30);

                    start_millis = calendar.timeInMillis;


                    generateDefaultData(start_millis, end_millis, 2)

                } else if (position == 2) {

                    // The day strings go back 90 days while the millis range below goes back three
                    // calendar months, so the two can differ by a day or two.
                    val cal = Calendar.getInstance()
                    cal.add(Calendar.DATE, -90)
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val cal1 = Calendar.getInstance()

                    start_date = sdf.format(cal.time)
                    end_date = sdf.format(cal1.time)
                    var start_millis : Long;
                    var end_millis : Long;
                    val calendar = Calendar.getInstance()


                    val inst = Date()
                    calendar.setTime(inst)
                    end_millis = calendar.timeInMillis;



                    // This option goes back three calendar months, so the span is 89–92 days
                    // depending on the months.
                    calendar.add(Calendar.MONTH, -3);

                    start_millis = calendar.timeInMillis;


                    generateDefaultData(start_millis, end_millis, 3)

                } else if (position == 3) {

                    val cal = Calendar.getInstance()
                    // The day strings go back 365 days, while the millis start below goes back one
                    // calendar year, which is 366 days when a leap day falls in between.
                    cal.add(Calendar.DATE, -365)
                    val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val cal1 = Calendar.getInstance()

                    start_date = sdf.format(cal.time)
                    end_date = sdf.format(cal1.time)
                    var start_millis : Long;
                    var end_millis : Long;
                    val calendar = Calendar.getInstance()


                    val inst = Date()
                    calendar.setTime(inst)
                    end_millis = calendar.timeInMillis;


                    // Type 4 charts twelve monthly averages over this year-long range.
                    calendar.add(Calendar.YEAR, -1);

                    start_millis = calendar.timeInMillis;


                    generateDefaultData(start_millis, end_millis, 4)


                }
            }
        })

        // Initial load before any radio button is checked: the same today range as position 0, but
        // start_date and end_date are left unset here.
        var start_millis : Long;
        var end_millis : Long;
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        start_millis = calendar.timeInMillis;
        calendar.add(Calendar.DATE, 1);
        end_millis = calendar.timeInMillis;
        generateDefaultData(start_millis, end_millis, 1)

    }
    /**
     * Titles the toolbar, makes its navigation icon act as back, and hides the activity_main_redtv
     * image.
     */
    private fun setUpToolbar() {
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbarTitle)
        toolbarTitle.setText(resources.getString(R.string.body_temperature))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })
        val main = findViewById<AppCompatImageView>(R.id.activity_main_redtv)
        main.setVisibility(View.GONE)
    }

    override fun injectView() {
    }

    override fun showEmptyView(msg: String) {
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * The layout must be set before addComponent and setUpToolbar look up views; exceptions from
     * callLog are caught and ignored, so they do not stop the screen from loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_plan_body_temperature)
        try {
            callLog("IN","RatingsView")
        } catch (e: Exception) {
        }
        addComponent()
        setUpToolbar()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the IN call in onCreate; failures are ignored here as well.
        try {
            callLog("OUT","RatingsView")
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        // Detaching here means onDataChange, which looks up the chart view, no longer runs for
        // this activity.
        tempListener?.let { tempQuery?.removeEventListener(it) }
        super.onDestroy()
    }

    fun getRandomColor(): Int{
        // A new Random per call; the result is fully opaque, with each colour channel in 0..255.
        val rnd = Random()
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    /**
     * type selects the slotting: 1 is hourly for one day, 2 and 3 are daily, 4 is monthly. Results
     * arrive asynchronously through the listener, so this method only clears the lists and
     * subscribes; the chart is drawn in onDataChange.
     */
    private fun generateDefaultData(startTime: Long, endTime: Long, type: Int) {
        // Used only for the two range log lines; hh is a 12-hour clock with no AM/PM marker.
        val format = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")

        xAxisLabel.clear()
        values.clear();

        Log.i("TAG", "Range Start: " + format.format(startTime));
        // Keys under "boody-temperature"/<id> are epoch-millisecond strings and are compared as
        // strings, so the range bounds are passed in the same form. The listener stays attached
        // until the next range or onDestroy, so onDataChange runs again whenever those readings
        // change.
        Log.i("TAG", "Range End: " + format.format(endTime));


        // Removing the previous listener first keeps one range live; otherwise an older range's
        // callback could redraw the chart after a newer one.
        tempListener?.let { tempQuery?.removeEventListener(it) }
        // Read up to the end of today, so a reading added while this screen is open is charted.
        val query = db.getReference("boody-temperature").child(mPref.getId().toString()).orderByKey()
            .startAt(startTime.toString()).endAt(maxOf(endTime, endOfTodayMillis()).toString())
        tempQuery = query
        // addValueEventListener returns the listener it was given, so tempListener is the exact
        // object to remove later.
        tempListener = query.addValueEventListener(object : ValueEventListener {

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    Log.d("mubi", dataSnapshot.toString())
                    // columns is built fresh on every callback.
                    val columns: MutableList<Column> = ArrayList()
                    columns.clear()
                    // The listener runs again when a reading changes, so the shared lists start
                    // empty each time.
                    xAxisLabel.clear()
                    values.clear()

                    // Readings fill two parallel lists in key order: colorsList takes each child's
                    // value and valuesList its key as epoch millis, so index k in one matches
                    // index k in the other. A child whose value or key is not numeric makes the
                    // parse throw inside this callback.
                    var colorsList : ArrayList<Float> = ArrayList()
                    var valuesList : ArrayList<Long> = ArrayList()
                    for (snapshot in dataSnapshot.children) {
                        colorsList.add(snapshot.child("value").getValue().toString().toFloat())
                        valuesList.add(snapshot.key.toString().toLong());

                        Log.d("data--", dataSnapshot.toString())
                    }

                    // Type 1 makes 24 slots for hours 0 to 23, labelled with the hour number, with
                    // x position i equal to j; a reading keyed at 14:35 local time lands in slot
                    // 14.
                    if(type == 1){

                        var cal = Calendar.getInstance();
                        cal.timeInMillis = startTime
                        val format = SimpleDateFormat("HH-mm-ss")
                        var i = 0;

                        for(j in 0..23){

                            var hasValue =false;
                            var k = 0;
                            for(a in valuesList){
                                Log.d("mubi-d", format.parse(format.format(a)).toString())
                                // "HH-mm-ss" drops the date, so readings from different days
                                // compete for the same hour slot. The break keeps only the first
                                // match in key order.
                                if(format.parse(format.format(a)).hours == j){
                                        hasValue = true;
                                        xAxisLabel.add(AxisValue(i.toFloat(), j.toString().toCharArray()));
                                        values.add(
                                            SubcolumnValue(
                                                colorsList[k],
                                                resources.getColor(R.color.homeptal_mainColor)
                                            ))

                                    break;
                                }
                                k++

                            }
                            // An hour with no reading gets a zero bar, so all 24 positions stay
                            // filled and the labels keep their places.
                            if(!hasValue){

                                xAxisLabel.add(AxisValue(i.toFloat(), j.toString().toCharArray()));
                                values.add(
                                    SubcolumnValue(
                                        0f,
                                        resources.getColor(R.color.homeptal_mainColor)
                                    ))
                            }
                            i++
                        }


                    }
                    // Types 2 and 3 make one slot per date from the start day to the end day. The
                    // bounds and each reading are cut to local midnight by a dd-MM-yyyy
                    // format-then-parse round trip and matched with Date equality, so a reading at
                    // any hour matches its own day.
                    if (type == 2 || type == 3) {

                        var cal = Calendar.getInstance();
                        cal.timeInMillis = startTime
                        val format = SimpleDateFormat("dd-MM-yyyy")

                        var startDate = format.parse(format.format(startTime))
                        var lastDate = format.parse(format.format(endTime))

                        var i = 0;
                        // The loop index i, not the date, sets each slot's x position, counting up
                        // from 0.
                        for (d in startDate.rangeTo(lastDate))
                        {
                            var hasValue =false;
                            var k = 0;
                            for(a in valuesList){
                                if(format.parse(format.format(a)) == d){
                                    Log.d("mubi-d", format.parse(format.format(a)).toString())
                                    hasValue = true;
                                    // A day with a reading takes its label from that reading's
                                    // time; with type 2 this reads like 05/March, and with type 3
                                    // just 05.
                                    xAxisLabel.add(AxisValue(i.toFloat(), getDateCurrentTimeZone(a.toLong(), type).toCharArray()));
                                    values.add(
                                        SubcolumnValue(
                                            colorsList[k],
                                            resources.getColor(R.color.homeptal_mainColor)
                                        ))

                                    break;
                                }
                                k++

                            }
                            // Empty days keep a zero bar labelled from the slot's own date.
                            if(!hasValue){

                                xAxisLabel.add(AxisValue(i.toFloat(), getDateCurrentTimeZone(d.time, type).toCharArray()));
                                values.add(
                                    SubcolumnValue(
                                        0f,
                                        resources.getColor(R.color.homeptal_mainColor)
                                    ))
                            }
                            i++
                        }


                    }
                    // Readings are grouped by month name only, because "MMMM" parses to a date
                    // with no year, so the same month in different years is averaged together.
                    // With twelve slots starting one month after startTime, a start in March
                    // gives April, May, …, March.
                    if (type == 4) {

                        // Parsing a bare month-name string leaves the other fields at their
                        // defaults, so cLocal falls on the first of that month in 1970. Both sides
                        // of the comparison below go through the same round trip, so only the
                        // month name is compared.
                        val format1 = SimpleDateFormat("MMMM")

                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = startTime
                        calendar.add(Calendar.MONTH, 1);
                        var cLocal = format1.parse(format1.format(calendar.time))

                        // Twelve slots; the loop index j is also the x position, so each label
                        // sits under its column.
                        for(j in 0..11){
                            val format = SimpleDateFormat("dd-MM-yyyy")
                            var hasValue =false;
                            val startDate = format.parse(format.format(startTime))
                            val lastDate = format.parse(format.format(endTime))

                            // i walks valuesList and colorsList together, restarting at zero for
                            // each month.
                            var i = 0;
                            var sum = 0f
                            var count = 0;
                                for(a in valuesList){
                                    if(format1.parse(format1.format(a)) == format1.parse(format1.format(cLocal))){

                                        Log.d("mubi-d", format.parse(format.format(a)).toString())
                                        sum+=colorsList[i];
                                        hasValue = true;
                                        count++;
                                    }
                                    i++;

                            }
                            // count is above zero whenever hasValue is set, so the average never
                            // divides by zero; readings of 36.5 and 37.1 in one month give a bar
                            // of 36.8.
                            if(hasValue){

                                xAxisLabel.add(AxisValue(j.toFloat(), format1.format(cLocal).toCharArray()));
                                values.add(
                                    SubcolumnValue(
                                        sum/count,
                                        resources.getColor(R.color.homeptal_mainColor)
                                    ))



                            }else{

                                // A month with no reading still gets its name as label and a zero
                                // bar.
                                xAxisLabel.add(AxisValue(j.toFloat(), format1.format(cLocal).toCharArray()));
                                values.add(
                                    SubcolumnValue(
                                        0f,
                                        resources.getColor(R.color.homeptal_mainColor)
                                    ))


                            }
                            // Advance one month. Past December, cLocal moves into the next year,
                            // but the month-name round trip above makes that year irrelevant.
                            val calendar1 = Calendar.getInstance()
                            calendar1.setTime(cLocal)
                            calendar1.add(Calendar.MONTH, 1);
                            cLocal = calendar1.time
                        }



                    }

                    // One column per slot, so each stands over its label on the x axis.
                    for (value in values) {
                        // Each column holds exactly one subcolumn value.
                        val column = Column(mutableListOf(value))
                        column.setHasLabels(false)
                        columns.add(column)
                    }


                    val data = ColumnChartData(columns)
                    // The left axis draws grid lines in the main colour.
                    val axis = Axis().setHasLines(true).setTextColor(resources.getColor(R.color.homeptal_mainColor)).setLineColor(resources.getColor(R.color.homeptal_mainColor))

                    data.axisYLeft = axis;
                    data.axisXBottom = Axis()
                    val axisX = data.axisXBottom
                    // Labels are placed by the x value set on each AxisValue, which follows the
                    // column index, so each label meets its column.
                    axisX.setValues(xAxisLabel)
                    axisX.setLineColor(resources.getColor(R.color.homeptal_mainColor))
                    axisX.setTextColor(resources.getColor(R.color.homeptal_mainColor))
                    data.setValueLabelsTextColor(resources.getColor(R.color.homeptal_mainColor))
                    // previewData copies the data that is drawn next.
                    previewData = ColumnChartData(data)
                    var chart = findViewById<ColumnChartView>(R.id.chart)

                    chart.isZoomEnabled = false;
                    // Assigning columnChartData replaces whatever the previous range or callback
                    // drew.
                    chart.columnChartData = (data)

                }

                // A cancelled query draws nothing, so the chart keeps whatever the last
                // onDataChange drew.
                override fun onCancelled(databaseError: DatabaseError) {
                    // Query was cancelled, log a message
                    Log.w("TAG", "loadPost:onCancelled", databaseError.toException())

                }
            })
    }

    /**
     * Formats a timestamp for an axis label in the device's default time zone and locale. Type 1
     * gives a 12-hour hour such as 03, type 2 gives day and month name, type 3 the day only, and
     * type 4 the month name; any other type uses dd-MMMM. Any exception yields an empty label.
     */
    fun getDateCurrentTimeZone(timestamp: Long, type : Int): String {
        try {
            val calendar = Calendar.getInstance()
            val tz = TimeZone.getDefault()
            calendar.timeInMillis = timestamp
            var sdf = SimpleDateFormat("dd-MMMM")
            if(type == 1){
                sdf = SimpleDateFormat("hh")
            }
            else if(type == 2){
                sdf = SimpleDateFormat("dd/MMMM")
            }
            else if(type == 3){
                sdf = SimpleDateFormat("dd")
            }
            else if(type == 4){
                sdf = SimpleDateFormat("MMMM")
            }
            val currentTimeZone = calendar.time as Date
            return sdf.format(currentTimeZone)
        } catch (e: Exception) {
        }
        return ""
    }
}
