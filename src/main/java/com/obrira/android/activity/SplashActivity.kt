/*
 * Shows a full-screen, portrait splash screen for a fixed delay, then opens the home or welcome
 * screen depending on the stored login state. While it waits, it reads daily Google Fit aggregates
 * for blood pressure, weight, glucose, oxygen saturation, body temperature and heart rate, from
 * the last stored sync time up to now. It turns those readings into string maps in healthReadings
 * and posts them to the backend in one call. The stored sync time moves forward to the same
 * endTime only when the server reports success, so an empty or failed run leaves the next launch
 * reading the same range again. The navigation timer and the Fit read run independently, and
 * neither waits for the other.
 */
package com.obrira.android.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.WindowManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.request.DataReadRequest
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.home.HomeActivity
import com.obrira.android.utils.ApiService
import com.obrira.android.webservice.SendMessagesResponse
import java.net.SocketTimeoutException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashActivity : BaseActivity() {
    /**
     * pushData stores its upload call here under key 0, so a later push replaces the earlier
     * entry.
     */
    var requestMap = ConcurrentHashMap<Int,Call<*>>()
    protected override fun injectView() {

    }


    /**
     * Created in onCreate and kept so that onBackPressed can cancel the pending navigation.
     */
    private var myHandler: Handler? = null
    public override fun addComponent() {

    }
    /**
     * Filled by the Fit success listener and sent whole by pushData; each map has the keys Key,
     * Value, DateTime, Device Time and Device.
     */
    val healthReadings =  ArrayList<HashMap<String,String>>()

    /**
     * Captured once in onCreate; it ends the read range, is written into every map as Device Time,
     * and is saved as the last sync time after a successful upload.
     */
    var endTime = 0L

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        myHandler = Handler()
        // Navigation fires after SPLASH_TIME_OUT milliseconds whether or not the Fit read or
        // upload has finished.
        myHandler!!.postDelayed(myRunnable, SPLASH_TIME_OUT.toLong())
        val cal: Calendar = Calendar.getInstance()
        val now = Date()
        cal.setTime(now)
        endTime = cal.getTimeInMillis()

        // Start of the read window; a successful upload sets it to this run's endTime, so
        // consecutive runs cover adjacent ranges.
        val startTime = mPref!!.getLastSyncTimeGoogleFit()

        val dateFormat: DateFormat = DateFormat.getDateInstance()

        Log.i("StepCounter", "Range Start: " + startTime.toString())
        // DateFormat.getDateInstance prints only the date part of endTime, while the start is
        // logged as raw milliseconds.
        Log.i("StepCounter", "Range End: " + dateFormat.format(endTime))

        // bucketByTime(1, DAYS) splits the range into one-day buckets, each holding one data set
        // per aggregated type; a range covering three days gives three buckets with six data sets
        // each.
        val readRequest: DataReadRequest = DataReadRequest.Builder()
            .aggregate(HealthDataTypes.TYPE_BLOOD_PRESSURE, HealthDataTypes.AGGREGATE_BLOOD_PRESSURE_SUMMARY)
            .aggregate(DataType.TYPE_WEIGHT, DataType.AGGREGATE_WEIGHT_SUMMARY)
            .aggregate(HealthDataTypes.TYPE_BLOOD_GLUCOSE, HealthDataTypes.AGGREGATE_BLOOD_GLUCOSE_SUMMARY)
            .aggregate(HealthDataTypes.TYPE_OXYGEN_SATURATION, HealthDataTypes.AGGREGATE_OXYGEN_SATURATION_SUMMARY)
            .aggregate(HealthDataTypes.TYPE_BODY_TEMPERATURE, HealthDataTypes.AGGREGATE_BODY_TEMPERATURE_SUMMARY)
            .aggregate(DataType.TYPE_HEART_RATE_BPM, DataType.AGGREGATE_HEART_RATE_SUMMARY)
            .bucketByTime(1, TimeUnit.DAYS)
            .setTimeRange(startTime, endTime, TimeUnit.MILLISECONDS)
            .setLimit(1)
            .build()

        // A 12-hour clock with an AM/PM marker, so a time part looks like "02:05 PM".
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd hh:mm a")
        // Collect the averaged Google Fit readings since the last sync and upload them
        Fitness.getHistoryClient(this,
            GoogleSignIn.getAccountForExtension(this, fitnessOptions)
        )
            .readData(readRequest)
            .addOnSuccessListener {
                Log.d("kiro","success ")
                Log.d("kiro",it.buckets.size.toString()  + " : " + it.dataSets.size.toString())
                val dateResultList: MutableList<Any> = ArrayList()
                dateResultList.clear()
                // Readings from all buckets go into the same healthReadings list, so a multi-day
                // range yields several entries per type.
                for (bucket in it!!.getBuckets()) {
                    Log.d("kiro",bucket.dataSets.size.toString())
                    for (data in bucket.dataSets) {
                        // Empty data sets are skipped, so days with no readings add nothing to
                        // healthReadings.
                        if(!data!!.isEmpty){
                            // The branches are chosen by substring of the aggregate type name, and
                            // the first match wins, so the order of these checks decides where a
                            // name containing two fragments goes.
                            if(data!!.dataType.name.contains("oxygen_saturation")){
                                for (dp in data!!.dataPoints) {
                                    for (field in dp.dataType.fields) {
                                        // Summary points also carry other fields, such as max and
                                        // min; only fields whose name contains "average" become
                                        // entries, with one map per matching field.
                                        if(field.name.contains("average")){
                                            val map = HashMap<String,String>()
                                            map.put("Key","Oxygen Saturation")
                                            map.put("Value",dp.getValue(field).toString())
                                            // DateTime is the point's own timestamp in the 12-hour
                                            // pattern, while Device Time is the same endTime for
                                            // every entry of this run.
                                            map.put("DateTime",simpleDateFormat.format(dp!!.getTimestamp(TimeUnit.MILLISECONDS)))
                                            map.put("Device Time",simpleDateFormat.format(endTime))
                                            map.put("Device","Android")
                                            healthReadings.add(map)
                                        }
                                    }
                                }
                            }else if(data!!.dataType.name.contains("blood_glucose")){
                                for (dp in data!!.dataPoints) {
                                    for (field in dp.dataType.fields) {
                                        if(field.name.contains("average")){
                                            val map = HashMap<String,String>()
                                            map.put("Key","Blood Glucose")
                                            map.put("Value",dp.getValue(field).toString())
                                            map.put("DateTime",simpleDateFormat.format(dp!!.getTimestamp(TimeUnit.MILLISECONDS)))
                                            map.put("Device Time",simpleDateFormat.format(endTime))
                                            map.put("Device","Android")
                                            healthReadings.add(map)
                                        }
                                    }
                                }
                            }else if(data!!.dataType.name.contains("temperature")){
                                for (dp in data!!.dataPoints) {
                                    for (field in dp.dataType.fields) {
                                        if(field.name.contains("average")){
                                            val map = HashMap<String,String>()
                                            map.put("Key","Body Temperature")
                                            map.put("Value",dp.getValue(field).toString())
                                            map.put("DateTime",simpleDateFormat.format(dp!!.getTimestamp(TimeUnit.MILLISECONDS)))
                                            map.put("Device Time",simpleDateFormat.format(endTime))
                                            map.put("Device","Android")
                                            healthReadings.add(map)
                                        }
                                    }
                                }
                            }else if(data!!.dataType.name.contains("weight")){

                            }else if(data!!.dataType.name.contains("blood_pressure")){
                                for (dp in data!!.dataPoints) {
                                    // Blood pressure gives one entry per data point instead of one
                                    // per field, combining both averages into a single value.
                                    var v = ""
                                    for (field in dp.dataType.fields) {
                                       // The systolic text is appended first and the diastolic
                                       // text follows after a slash, so averages of 120 and 80
                                       // give their two value strings joined as
                                       // systolic/diastolic.
                                       if(field.name == "blood_pressure_systolic_average"){
                                           v+= dp.getValue(field).toString()
                                       }
                                        if(field.name == "blood_pressure_diastolic_average"){
                                            v+= "/" + dp.getValue(field).toString()
                                        }
                                    }
                                    val map = HashMap<String,String>()
                                    map.put("Key","Blood Pressure")
                                    map.put("Value",v)
                                    map.put("DateTime",simpleDateFormat.format(dp!!.getTimestamp(TimeUnit.MILLISECONDS)))
                                    map.put("Device Time",simpleDateFormat.format(endTime))
                                    map.put("Device","Android")
                                    healthReadings.add(map)

                                }
                            }else if(data!!.dataType.name.contains("heart_rate")){
                                for (dp in data!!.dataPoints) {
                                    for (field in dp.dataType.fields) {
                                        if(field.name.contains("average")){
                                            val map = HashMap<String,String>()
                                            // The key here is "HeartRate" with no space, unlike
                                            // the spaced keys of the other types.
                                            map.put("Key","HeartRate")
                                            map.put("Value",dp.getValue(field).toString())
                                            map.put("DateTime",simpleDateFormat.format(dp!!.getTimestamp(TimeUnit.MILLISECONDS)))
                                            map.put("Device Time",simpleDateFormat.format(endTime))
                                            map.put("Device","Android")
                                            healthReadings.add(map)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                // An upload happens only when at least one reading was collected; any exception
                // thrown synchronously by pushData is swallowed, and the sync time then stays
                // where it was.
                if(healthReadings.size > 0){
                    try {
                        pushData()
                    }catch (e : Exception){

                    }
                }

            }
            .addOnFailureListener{
                // A failed read is only logged, so the last sync time is unchanged and the next
                // launch retries the same start.
                Log.d("kiro","fail " + it.toString())
            }



    }



    /**
     * Builds one request with the trimmed stored token and every entry in healthReadings, enqueues
     * it asynchronously, and records the call in requestMap. Its callback advances the last Google
     * Fit sync time only when the server's success flag is true.
     */
    fun pushData(){
        val apiService =
            ApiService.getInstance()

        var token = mPref!!.getToken().toString()
        // All of healthReadings is sent in one request with the trimmed stored token.
        val pushHealthDataCall = apiService!!.callPushHealthKitData(token.trim(),healthReadings)
        pushHealthDataCall!!.enqueue(object : Callback<SendMessagesResponse?> {
            override fun onResponse(
                call: Call<SendMessagesResponse?>,
                response: Response<SendMessagesResponse?>
            ) {
                if (response.isSuccessful) {
                    val responseModel = response.body()
                    // An unsuccessful HTTP status or a false flag leaves the sync time unchanged,
                    // so those readings are read and sent again on the next launch.
                    val status: Boolean =  responseModel?.isSuccess!!
                    if (status) {
                        // Saving endTime rather than the current time keeps the next read window
                        // starting exactly where this one ended.
                        mPref!!.setLastSyncTimeGoogleFit(endTime)
                    }
                } else {
                    try {
                        val jsonObj =
                            JSONObject(if (response.errorBody() != null) response.errorBody()!!.string() else "")
                    } catch (e: java.lang.Exception) {
                    }
                }
            }

            override fun onFailure(call: Call<SendMessagesResponse?>, t: Throwable) {
                if (t is SocketTimeoutException || t.cause is SocketTimeoutException) {
                } else {
                }
            }
        })
        // The call is recorded after enqueue, so requestMap holds a call that is already running.
        requestMap.put(0,pushHealthDataCall)
    }



    /**
     * Chooses HomeActivity when the stored login flag is set and WelcomeActivity otherwise; finish
     * removes the splash from the back stack so Back does not return to it.
     */
    private val myRunnable: Runnable = object : Runnable {
        override fun run() {
            if (mPref!!.isLogin()) {
                val i = Intent(this@SplashActivity, HomeActivity::class.java)
                startActivity(i)
                finish()
            } else {
                val i = Intent(this@SplashActivity, WelcomeActivity::class.java)
                startActivity(i)
                finish()
            }

        }
    }

    /**
     * Removing the callback first stops the delayed runnable from opening another screen after the
     * user has already left the splash.
     */
    override fun onBackPressed() {
        if (myHandler != null && myRunnable != null)
            myHandler!!.removeCallbacks(myRunnable)
        super.onBackPressed()
    }

    companion object {
        /**
         * Delay in milliseconds before myRunnable runs.
         */
        private var SPLASH_TIME_OUT = 3000
    }

    /**
     * Passed to GoogleSignIn.getAccountForExtension for the history client; it requests read
     * access for the six aggregated types, among others. As a property initializer it is built
     * during construction, before onCreate uses it.
     */
    val fitnessOptions: FitnessOptions = FitnessOptions.builder()
        .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_STEP_COUNT_DELTA , FitnessOptions.ACCESS_READ)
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


}
