/*
 * Shows the user's daily step totals for today and the six days before it, read from the Google
 * Fit history API. onCreate builds a scrolling text view and starts the read at once. The
 * asynchronous result later replaces the view's text with one line per day, or with an error
 * message if the read fails.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.util.Log
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.request.DataReadRequest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.TimeUnit

const val TAG = "StepCounter"

/**
 * The step count of each of the last seven days, read from Google Fit.
 */
class StepCounterActivity : AppCompatActivity() {

    /**
     * Grants read access to raw step deltas and their daily aggregate; the same options pick the
     * account passed to the history client.
     */
    private val fitnessOptions: FitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .build()

    /**
     * Assigned in onCreate before readSteps runs, so both result listeners can write to it.
     */
    private lateinit var steps: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        steps = TextView(this)
        val padding = (16 * resources.displayMetrics.density).toInt()
        steps.setPadding(padding, padding, padding, padding)
        val scroll = ScrollView(this)
        scroll.addView(steps)
        setContentView(scroll)
        readSteps()
    }

    /**
     * The range runs from midnight six days ago to now, so one-day buckets give seven buckets,
     * with today's only partly filled. For example, at 14:30 on the 15th the start is 00:00 on the
     * 9th.
     */
    private fun readSteps() {
        val cal = Calendar.getInstance()
        val endTime = cal.timeInMillis
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        cal.add(Calendar.DAY_OF_YEAR, -6)
        val readRequest = DataReadRequest.Builder()
            .aggregate(DataType.TYPE_STEP_COUNT_DELTA, DataType.AGGREGATE_STEP_COUNT_DELTA)
            .bucketByTime(1, TimeUnit.DAYS)
            .setTimeRange(cal.timeInMillis, endTime, TimeUnit.MILLISECONDS)
            .build()
        val dayFormat = SimpleDateFormat("dd MMMM")
        Fitness.getHistoryClient(this, GoogleSignIn.getAccountForExtension(this, fitnessOptions))
            .readData(readRequest)
            .addOnSuccessListener { response ->
                val days = LinkedHashMap<String, Int>()
                for (bucket in response.buckets) {
                    for (data in bucket.dataSets) {
                        for (dp in data.dataPoints) {
                            // Keys are day-and-month labels, so every point from the same day adds
                            // into one total.
                            val day = dayFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS))
                            for (field in dp.dataType.fields) {
                                days[day] = (days[day] ?: 0) + dp.getValue(field).toString().toInt()
                            }
                        }
                    }
                }
                steps.text = days.entries.joinToString("\n") { it.key + ": " + it.value }
            }
            .addOnFailureListener {
                Log.e(TAG, "fail $it", it)
                steps.text = "Could not read step counts."
            }
    }
}
