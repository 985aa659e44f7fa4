/*
 * Shows a health-data dashboard whose cards each open a detail activity, and fills the cards with
 * values read from Google Fit for the past year. onCreate sets the layout, wires the cards and
 * toolbar, then calls generateData with a range from one year ago to now. For each of six data
 * types, generateData subscribes with a recording client and, only once that subscription
 * succeeds, reads daily aggregated buckets through the history client and writes the last bucket's
 * average into that type's TextView. The nested RecyclerTouchListener turns taps and long presses
 * on RecyclerView rows into ClickListener callbacks.
 */
package com.obrira.android.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.request.DataReadRequest
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.ConversationsContract
import com.obrira.android.model.ConversationsModel
import java.text.DateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class GoogleFitActivity : BaseActivity(),
    ConversationsContract.ConversationView {

    private var rootView: View? = null

    // Data types this screen reads from Google Fit.
    val fitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_ACTIVITY_SUMMARY, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_HEIGHT_SUMMARY, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_READ)
        .addDataType(HealthDataTypes.TYPE_BLOOD_PRESSURE, FitnessOptions.ACCESS_READ)
        .addDataType(HealthDataTypes.TYPE_BLOOD_GLUCOSE, FitnessOptions.ACCESS_READ)
        .addDataType(HealthDataTypes.TYPE_OXYGEN_SATURATION, FitnessOptions.ACCESS_READ)
        .addDataType(HealthDataTypes.TYPE_BODY_TEMPERATURE, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
        .build()

    override fun injectView() {

    }

    override fun addComponent() {
        // Must run after setContentView, because setUpToolbar looks up views that only exist once
        // the layout is inflated.
        setUpToolbar()
    }

    private fun setUpToolbar() {
        // These lookups assume the inflated layout contains toolbarTitle, toolbar and
        // activity_main_redtv; if an id is missing, findViewById returns null and the first use
        // throws.
        val mTitle = findViewById<AppCompatTextView>(R.id.toolbarTitle)
        mTitle.text = resources.getString(R.string.health_data)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // The shared toolbar has an extra image view that this screen hides.
        val ivMoreOption = findViewById<AppCompatImageView>(R.id.activity_main_redtv)
        ivMoreOption.visibility = View.GONE
    }


    override fun setConversationAdapter(arrayList: ArrayList<ConversationsModel>) {
    }

    override fun showEmptyView(msg: String) {

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only on first creation, so returning from a detail card calls
        // it again with the same screen name.
        setScreenAnalytics("HealthDataScreen")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.fragment_google_fit)
        findViewById<CardView>(R.id.steps_card).setOnClickListener {
            // Each card starts its own detail activity with a bare Intent; no extras are passed,
            // so each detail screen must find its own data.
            startActivity(Intent(this, StepCounterActivity::class.java))
        }
        findViewById<CardView>(R.id.weight_card).setOnClickListener {
            startActivity(Intent(this, FitWeightAnalyticsActivity::class.java))
        }
        findViewById<CardView>(R.id.blood_pressure_card).setOnClickListener {
            startActivity(Intent(this, FitBloodPressureActivity::class.java))
        }

        findViewById<CardView>(R.id.glucose_card).setOnClickListener {
            startActivity(Intent(this, FitGlucoseActivity::class.java))
        }

        findViewById<CardView>(R.id.oxygen_card).setOnClickListener {
            startActivity(Intent(this, FitOxygenActivity::class.java))
        }

        findViewById<CardView>(R.id.temperature_card).setOnClickListener {
            startActivity(Intent(this, FitTemperatureActivity::class.java))
        }

        findViewById<CardView>(R.id.heart_rate_card).setOnClickListener {
            startActivity(Intent(this, FitHeartRateActivity::class.java))
        }

        findViewById<CardView>(R.id.body_mass_card).setOnClickListener {
            startActivity(Intent(this, FitBmiActivity::class.java))
        }

        // Called only after setContentView, so the toolbar views can be found.
        addComponent()
        val cal: Calendar = Calendar.getInstance()
        val now = Date()
        cal.time = now
        val endTime: Long = cal.timeInMillis
        // Moves the calendar back one calendar year from now, so with one-day buckets the read
        // covers roughly 365 or 366 daily buckets.
        cal.add(Calendar.YEAR, -1)
        val startTime = cal.timeInMillis

        generateData(startTime, endTime)
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Subscribes to each health data type and shows the latest daily average
     * found in the given time range.
     */
    private fun generateData(startTime: Long, endTime: Long) {

        // The default date format for the device locale is used only for these range log lines.
        val dateFormat = DateFormat.getDateInstance()
        Log.i("StepCounter", "Range Start: " + dateFormat.format(startTime))
        Log.i("StepCounter", "Range End: " + dateFormat.format(endTime))

        // Aggregating the raw type into its summary type with one-day buckets yields, per day, one
        // data point holding the summary fields (average, max and min) for that day.
        val bloodReadRequest =
            DataReadRequest.Builder()
                .aggregate(
                    HealthDataTypes.TYPE_BLOOD_PRESSURE,
                    HealthDataTypes.AGGREGATE_BLOOD_PRESSURE_SUMMARY
                )
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .setLimit(1)
                .build()

        // The account comes from the fitness options rather than a sign-in flow here; every client
        // below shares this one account.
        val googleSignInAccount =
            GoogleSignIn.getAccountForExtension(this@GoogleFitActivity, fitnessOptions)
        // A var, because the same name is reassigned to a new recording client before each later
        // subscription.
        var fit = Fitness.getRecordingClient(this@GoogleFitActivity, googleSignInAccount)

        // The history read starts only after the subscription succeeds. If subscribing fails,
        // nothing is read and only the failure below is logged. A failing readData is logged by
        // its own failure listener.
        fit.subscribe(HealthDataTypes.TYPE_BLOOD_PRESSURE)
            .addOnSuccessListener {
                // Subscription succeeded, so the history read for this type starts now.
                Log.d("fitlog", "success ")
                Fitness.getHistoryClient(this@GoogleFitActivity, googleSignInAccount)
                    .readData(bloodReadRequest)
                    .addOnFailureListener {
                        Log.d("fitlog", "read fail " + it.toString())
                    }
                    .addOnSuccessListener {
                        // With bucketByTime the results arrive inside buckets, so the top-level
                        // dataSets count is logged only for comparison with the bucket count.
                        Log.d("fitlog", it.buckets.size.toString() + " : " + it.dataSets.size.toString())
                        val items: MutableList<Any> = mutableListOf()
                        items.clear()
                        // Buckets are walked in the order returned and each non-empty day
                        // overwrites the view, so the text left after the loop comes from the last
                        // non-empty bucket reached.
                        for (bucket in it.buckets) {
                            Log.d("fitlog", bucket.dataSets.size.toString())
                            for (dataSet in bucket.dataSets) {
                                // Days with no readings give empty data sets; skipping them keeps
                                // last() below from throwing on an empty list.
                                if (!dataSet.isEmpty) {
                                    // Only the last point of the day's data set is read, and its
                                    // own data type supplies the field list, so the matching below
                                    // is on summary field names.
                                    for (field in dataSet.dataPoints.last().dataType.fields) {
                                        // Exact name matches are used here because blood pressure
                                        // has both a systolic and a diastolic average and each
                                        // goes to a different part of the text.
                                        if (field.name.equals("blood_pressure_systolic_average"))
                                            // Setting the text resets the view for this day before
                                            // the diastolic value is appended.
                                            findViewById<TextView>(R.id.txt_blood_pressure).text =
                                                dataSet.dataPoints.last().getValue(field).toString()
                                        // The result looks like systolic "/" diastolic only if the
                                        // systolic field comes before the diastolic one in the
                                        // field list; in the opposite order the append would be
                                        // overwritten by the later systolic set.
                                        if (field.name.equals("blood_pressure_diastolic_average"))
                                            findViewById<TextView>(R.id.txt_blood_pressure).append(
                                                "/" + dataSet.dataPoints.last().getValue(field)
                                                    .toString()
                                            )
                                    }
                                }
                            }
                        }
                    }
            }
            .addOnFailureListener {
                Log.d("fitlog", "fail " + it.toString())
            }


        val tempReadRequest =
            DataReadRequest.Builder()
                .aggregate(
                    HealthDataTypes.TYPE_BODY_TEMPERATURE,
                    HealthDataTypes.AGGREGATE_BODY_TEMPERATURE_SUMMARY
                )
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .setLimit(1)
                .build()

        // A fresh recording client is made for each type, and the six subscriptions run
        // independently, so the cards can fill in any order.
        fit = Fitness.getRecordingClient(this@GoogleFitActivity, googleSignInAccount)

        fit.subscribe(HealthDataTypes.TYPE_BODY_TEMPERATURE)
            .addOnSuccessListener {
                // Listeners added without an executor run on the main thread, which is what lets
                // these callbacks touch views directly.
                Log.d("fitlog", "success ")
                Fitness.getHistoryClient(this@GoogleFitActivity, googleSignInAccount)
                    .readData(tempReadRequest)
                    .addOnSuccessListener {
                        Log.d("fitlog", it.buckets.size.toString() + " : " + it.dataSets.size.toString())
                        val items: MutableList<Any> = mutableListOf()
                        items.clear()
                        for (bucket in it.buckets) {
                            Log.d("fitlog", bucket.dataSets.size.toString())
                            for (dataSet in bucket.dataSets) {
                                if (!dataSet.isEmpty) {
                                    for (field in dataSet.dataPoints.last().dataType.fields) {
                                        // Any field whose name contains "average" is written; if a
                                        // summary had more than one such field, the last one in
                                        // the list would win.
                                        if (field.name.contains("average"))
                                            findViewById<TextView>(R.id.txt_body_temp).text =
                                                dataSet.dataPoints.last().getValue(field).toString()

                                    }
                                }
                            }
                        }
                    }
            }
            .addOnFailureListener {
                Log.d("fitlog", "fail " + it.toString())
            }


        val hrReadRequest =
            DataReadRequest.Builder()
                .aggregate(
                    DataType.TYPE_HEART_RATE_BPM,
                    DataType.AGGREGATE_HEART_RATE_SUMMARY
                )
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .setLimit(1)
                .build()

        // Heart rate uses the DataType summary rather than HealthDataTypes, but the
        // subscribe-then-read flow is the same.
        fit = Fitness.getRecordingClient(this@GoogleFitActivity, googleSignInAccount)

        fit.subscribe(DataType.TYPE_HEART_RATE_BPM)
            .addOnSuccessListener {
                Log.d("fitlog", "success ")
                Fitness.getHistoryClient(this@GoogleFitActivity, googleSignInAccount)
                    .readData(hrReadRequest)
                    .addOnSuccessListener {
                        Log.d("fitlog", it.buckets.size.toString() + " : " + it.dataSets.size.toString())
                        val items: MutableList<Any> = mutableListOf()
                        items.clear()
                        for (bucket in it.buckets) {
                            Log.d("fitlog", bucket.dataSets.size.toString())
                            for (dataSet in bucket.dataSets) {
                                if (!dataSet.isEmpty) {
                                    for (field in dataSet.dataPoints.last().dataType.fields) {
                                        // For heart rate the view shows the average beats per
                                        // minute of the last non-empty day.
                                        if (field.name.contains("average"))
                                            findViewById<TextView>(R.id.txt_heart_rate).text =
                                                dataSet.dataPoints.last().getValue(field).toString()

                                    }
                                }
                            }
                        }
                    }
            }
            .addOnFailureListener {
                Log.d("fitlog", "fail " + it.toString())
            }


        val glucoseReadRequest =
            DataReadRequest.Builder()
                .aggregate(
                    HealthDataTypes.TYPE_BLOOD_GLUCOSE,
                    HealthDataTypes.AGGREGATE_BLOOD_GLUCOSE_SUMMARY
                )
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .setLimit(1)
                .build()

        fit = Fitness.getRecordingClient(this@GoogleFitActivity, googleSignInAccount)

        fit.subscribe(HealthDataTypes.TYPE_BLOOD_GLUCOSE)
            .addOnSuccessListener {
                Log.d("fitlog", "success ")
                Fitness.getHistoryClient(this@GoogleFitActivity, googleSignInAccount)
                    .readData(glucoseReadRequest)
                    .addOnSuccessListener {
                        Log.d("fitlog", it.buckets.size.toString() + " : " + it.dataSets.size.toString())
                        val items: MutableList<Any> = mutableListOf()
                        items.clear()
                        for (bucket in it.buckets) {
                            Log.d("fitlog", bucket.dataSets.size.toString())
                            for (dataSet in bucket.dataSets) {
                                if (!dataSet.isEmpty) {
                                    for (field in dataSet.dataPoints.last().dataType.fields) {
                                        // The glucose card shows whatever average field the
                                        // glucose summary exposes, formatted by the Value's own
                                        // toString.
                                        if (field.name.contains("average"))
                                            findViewById<TextView>(R.id.txt_glucose).text =
                                                dataSet.dataPoints.last().getValue(field).toString()

                                    }
                                }
                            }
                        }
                    }
            }
            .addOnFailureListener {
                Log.d("fitlog", "fail " + it.toString())
            }


        val oxygenReadRequest =
            DataReadRequest.Builder()
                .aggregate(
                    HealthDataTypes.TYPE_OXYGEN_SATURATION,
                    HealthDataTypes.AGGREGATE_OXYGEN_SATURATION_SUMMARY
                )
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .setLimit(1)
                .build()

        fit = Fitness.getRecordingClient(this@GoogleFitActivity, googleSignInAccount)

        fit.subscribe(HealthDataTypes.TYPE_OXYGEN_SATURATION)
            .addOnSuccessListener {
                Log.d("fitlog", "success ")
                Fitness.getHistoryClient(this@GoogleFitActivity, googleSignInAccount)
                    .readData(oxygenReadRequest)
                    .addOnSuccessListener {
                        Log.d("fitlog", it.buckets.size.toString() + " : " + it.dataSets.size.toString())
                        val items: MutableList<Any> = mutableListOf()
                        items.clear()
                        for (bucket in it.buckets) {
                            Log.d("fitlog", bucket.dataSets.size.toString())
                            for (dataSet in bucket.dataSets) {
                                if (!dataSet.isEmpty) {
                                    for (field in dataSet.dataPoints.last().dataType.fields) {
                                        // Same pattern as above: the oxygen view keeps the average
                                        // from the last non-empty day in the range.
                                        if (field.name.contains("average"))
                                            findViewById<TextView>(R.id.txt_oxygen).text =
                                                dataSet.dataPoints.last().getValue(field).toString()

                                    }
                                }
                            }
                        }
                    }
            }
            .addOnFailureListener {
                Log.d("fitlog", "fail " + it.toString())
            }


        val weightReadRequest =
            DataReadRequest.Builder()
                .aggregate(
                    DataType.TYPE_WEIGHT,
                    DataType.AGGREGATE_WEIGHT_SUMMARY
                )
                .bucketByTime(1, TimeUnit.DAYS)
                .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
                .setLimit(1)
                .build()

        fit = Fitness.getRecordingClient(this@GoogleFitActivity, googleSignInAccount)

        // Weight is a DataType like heart rate, and it is subscribed and read the same way as the
        // health types above.
        fit.subscribe(DataType.TYPE_WEIGHT)
            .addOnSuccessListener {
                Log.d("fitlog", "success ")
                Fitness.getHistoryClient(this@GoogleFitActivity, googleSignInAccount)
                    .readData(weightReadRequest)
                    .addOnSuccessListener {
                        Log.d("fitlog", it.buckets.size.toString() + " : " + it.dataSets.size.toString())
                        val items: MutableList<Any> = mutableListOf()
                        items.clear()
                        for (bucket in it.buckets) {
                            Log.d("fitlog", bucket.dataSets.size.toString())
                            for (dataSet in bucket.dataSets) {
                                if (!dataSet.isEmpty) {
                                    for (field in dataSet.dataPoints.last().dataType.fields) {
                                        // The weight view ends up with the last matching average
                                        // in the year's buckets, not a mean over the whole year.
                                        if (field.name.contains("average"))
                                            findViewById<TextView>(R.id.txt_weight).text =
                                                dataSet.dataPoints.last().getValue(field).toString()

                                    }
                                }
                            }
                        }
                    }
            }
            .addOnFailureListener {
                Log.d("fitlog", "fail " + it.toString())
            }
    }

    /**
     * Receives the touched row view and its adapter position from RecyclerTouchListener.
     */
    interface ClickListener {
        fun onClick(view: View, position: Int)

        fun onLongClick(view: View, position: Int)
    }

    /**
     * Observes touches on a RecyclerView without taking them over, using a GestureDetector to tell
     * a tap from a long press.
     */
    class RecyclerTouchListener(
        context: Context,
        recyclerView: RecyclerView,
        private val clickListener: ClickListener?
    ) :
        RecyclerView.OnItemTouchListener {

        /**
         * Built once in init, because it needs the context and the RecyclerView passed to the
         * constructor.
         */
        private val gestureDetector: GestureDetector

        init {
            gestureDetector = GestureDetector(
                context,
                object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true makes gestureDetector.onTouchEvent return true for the up
                    // event of a tap, which is the signal onInterceptTouchEvent uses to fire
                    // onClick.
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        return true
                    }

                    // The long press is reported for whatever row lies under the press point, and
                    // only when both a row and a listener exist.
                    override fun onLongPress(e: MotionEvent) {
                        val child = recyclerView.findChildViewUnder(e.x, e.y)
                        if (child != null && clickListener != null) {
                            clickListener.onLongClick(child, recyclerView.getChildPosition(child))
                        }
                    }
                })
        }

        /**
         * Example: for a tap on the row at position 3, the down event makes the detector return
         * false, and the up event hits onSingleTapUp, so the detector returns true and
         * onClick(row, 3) fires.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {

            val child = rv.findChildViewUnder(e.x, e.y)
            // Because of short-circuiting, the detector sees an event only when it lands on a row
            // and a listener is set, so touches over empty space never reach it.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child))
            }
            // Always returning false leaves scrolling and row clicks to the RecyclerView and its
            // children.
            return false
        }

        /**
         * Left empty because onInterceptTouchEvent never returns true, so the RecyclerView does
         * not route events here.
         */
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

        }
    }
}
