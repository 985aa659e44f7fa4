/*
 * Lets the user enter one health reading of the kind named by the intent's "type" extra
 * ("heart-rate", "blood-glucose", "body-temp" or "blood-pressure") and stores it in two places:
 * the Firebase Realtime Database under the id from mPref.getId(), and the Google Fit history.
 * onCreate labels the form for that type and installs a submit handler. The handler calls the
 * matching insert method, which parses the input, writes it to Firebase and returns a one-point
 * DataSet, or null on bad input. The handler then hands that DataSet to the Fit history client
 * with the account for fitnessOptions and closes the screen without waiting for the result.
 */
package com.obrira.android.activity

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataSource
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.Field
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.data.HealthFields
import com.google.firebase.database.FirebaseDatabase
import com.obrira.android.R
import com.obrira.android.base.BaseActivity
import com.obrira.android.contract.ChangePasswordContract
import com.obrira.android.presenter.ChangePassPresenter

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Implements ChangePassView so that ChangePassPresenter can attach to it; onPassChanged is the
 * only view callback defined here.
 */
class CarePlanMeasurmentActivity : BaseActivity(),ChangePasswordContract.ChangePassView {


    /**
     * Log tag used for both the success and the failure message of every Fit insert.
     */
    var TAG = "Robin"

    override fun addComponent() {
        setUpToolbar()
    }
    /**
     * Sets the title to the add_measurement string and makes the toolbar's back icon act like the
     * system back button. It also hides the activity_main_redtv image, which this screen does not
     * use.
     */
    private fun setUpToolbar() {
        val tvTitle = findViewById<AppCompatTextView>(R.id.toolbarTitle)
        tvTitle.setText(resources.getString(R.string.add_measurement))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { view -> onBackPressed() }
        findViewById<AppCompatImageView>(R.id.activity_main_redtv).setVisibility(View.GONE)
    }

    private lateinit var presenter: ChangePassPresenter
    /**
     * Builds the presenter from the inherited mPref and gpHelper, then attaches this activity as
     * its view; onDestroy detaches it again.
     */
    override fun injectView() {
        presenter = ChangePassPresenter(this, this.mPref, this.gpHelper)
        presenter.attachView(this)
    }

    /**
     * Assigned in onCreate before the submit listener is installed, so every insert method, which
     * runs only from that listener, sees an initialized value.
     */
    lateinit var db: FirebaseDatabase
    /**
     * The layout must be set before any findViewById call below, and db must be set before a
     * submit can reach the insert methods.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_care_plan_heart_rate_measurment)
        db = FirebaseDatabase.getInstance()
        addComponent()
        // Kotlin's equals on a nullable String returns false for a null receiver. With no "type"
        // extra, no branch matches: the labels stay as the layout defines them, and submit only
        // runs the empty-value check.
        if (intent.getStringExtra("type").equals("heart-rate")) {
            findViewById<TextView>(R.id.edt_value).text = "Value"
            findViewById<TextView>(R.id.type).text = "Heart Rate"
        } else if (intent.getStringExtra("type").equals("blood-glucose")) {
            findViewById<TextView>(R.id.edt_value).text = "Value"
            findViewById<TextView>(R.id.type).text = "Blood Sugar"
        } else if (intent.getStringExtra("type").equals("body-temp")) {
            findViewById<TextView>(R.id.edt_value).text = "Value"
            findViewById<TextView>(R.id.type).text = "Body Temperature"
        } else if (intent.getStringExtra("type").equals("blood-pressure")) {
            // Only blood pressure needs a second input. Its field and label are shown here; every
            // other type keeps them in the layout's default visibility.
            findViewById<AppCompatEditText>(R.id.edt_data2).setVisibility(View.VISIBLE);
            findViewById<TextView>(R.id.edt_value2).setVisibility(View.VISIBLE);
            findViewById<TextView>(R.id.type).text = "Blood Pressure"
        }
        // Each branch follows the same steps: build the DataSet (which also writes to Firebase),
        // reject null with a message while keeping the screen open, start the Fit insert, and
        // finish.
        findViewById<AppCompatButton>(R.id.submit).setOnClickListener {
            // Only the first field is checked for emptiness. An empty second blood-pressure field
            // is caught later, when parsing it throws and insertBloodPressure returns null.
            if (findViewById<AppCompatEditText>(R.id.edt_data).text.toString().equals("")) {
                showMessage("Please enter the value")

            } else if (intent.getStringExtra("type").equals("heart-rate")) {
                // Null means the text did not parse as a float. The parse comes before the
                // Firebase writes, so nothing has been stored yet.
                val heartData = insertHeartData()
                if (heartData == null) {
                    showMessage("Please enter a valid value")
                    return@setOnClickListener
                }
                // The account is resolved against fitnessOptions, so the insert uses the write
                // access that fitnessOptions declares for TYPE_HEART_RATE_BPM.
                Fitness.getHistoryClient(
                    this,
                    GoogleSignIn.getAccountForExtension(this, fitnessOptions)
                )
                    .insertData(heartData)
                    .addOnSuccessListener {
                        Log.i(TAG, "DataSet added successfully!")
                        // applicationContext is used instead of the activity because finish() runs
                        // before this callback, and the application context outlives the finished
                        // activity.
                        Toast.makeText(applicationContext, "Data added successfully", Toast.LENGTH_LONG).show()
                    }
                    .addOnFailureListener { e ->
                        Log.w(
                            TAG,
                            "There was an error adding the DataSet",
                            e
                        )
                        // The Firebase copy was already written by insertHeartData, so on this
                        // path the reading exists in Firebase but not in Fit.
                        Toast.makeText(applicationContext, "Could not save the data", Toast.LENGTH_LONG).show()
                    }
                // insertData runs asynchronously. The screen closes at once and the toast tells
                // whether the reading was saved.
                finish()
            } else if (intent.getStringExtra("type").equals("blood-glucose")) {
                // Same flow as heart rate, using the blood-glucose data type and Firebase root.
                val sugarData = insertSugarData()
                if (sugarData == null) {
                    showMessage("Please enter a valid value")
                    return@setOnClickListener
                }
                Fitness.getHistoryClient(
                    this,
                    GoogleSignIn.getAccountForExtension(this, fitnessOptions)
                )
                    .insertData(sugarData)
                    .addOnSuccessListener {
                        Log.i(TAG, "DataSet added successfully!")
                        Toast.makeText(applicationContext, "Data added successfully", Toast.LENGTH_LONG).show()
                    }
                    .addOnFailureListener { e ->
                        Log.w(
                            TAG,
                            "There was an error adding the DataSet",
                            e
                        )
                        Toast.makeText(applicationContext, "Could not save the data", Toast.LENGTH_LONG).show()
                    }
                finish()
            } else if (intent.getStringExtra("type").equals("body-temp")) {
                // Same flow, using the body-temperature data type and Firebase root.
                val temperatureData = insertBodyTemperature()
                if (temperatureData == null) {
                    showMessage("Please enter a valid value")
                    return@setOnClickListener
                }
                Fitness.getHistoryClient(
                    this,
                    GoogleSignIn.getAccountForExtension(this, fitnessOptions)
                )
                    .insertData(temperatureData)
                    .addOnSuccessListener {
                        Log.i(TAG, "DataSet added successfully!")
                        Toast.makeText(applicationContext, "Data added successfully", Toast.LENGTH_LONG).show()
                    }
                    .addOnFailureListener { e ->
                        Log.w(
                            TAG,
                            "There was an error adding the DataSet",
                            e
                        )
                        Toast.makeText(applicationContext, "Could not save the data", Toast.LENGTH_LONG).show()
                    }
                finish()


            } else if (intent.getStringExtra("type").equals("blood-pressure")) {
                // Both blood-pressure fields must parse, or nothing is written and the screen
                // stays open.
                val pressureData = insertBloodPressure()
                if (pressureData == null) {
                    showMessage("Please enter valid values")
                    return@setOnClickListener
                }
                Fitness.getHistoryClient(
                    this,
                    GoogleSignIn.getAccountForExtension(this, fitnessOptions)
                )
                    .insertData(pressureData)
                    .addOnSuccessListener {
                        Log.i(TAG, "DataSet added successfully!")
                        Toast.makeText(applicationContext, "Data added successfully", Toast.LENGTH_LONG).show()
                    }
                    .addOnFailureListener { e ->
                        Log.w(
                            TAG,
                            "There was an error adding the DataSet",
                            e
                        )
                        Toast.makeText(applicationContext, "Could not save the data", Toast.LENGTH_LONG).show()
                    }
                finish()

            }
        }

    }

    /**
     * Presenter callback: shows the message when one is given, and closes the screen either way.
     */
    override fun onPassChanged(message: String?) {
        if (message != null) {
            showMessage(message!!)
        }
        finish()
    }


    /**
     * As a property initializer, this is built during construction, before onCreate. Write access
     * is declared for blood pressure, blood glucose, oxygen saturation, body temperature and heart
     * rate BPM, which covers every type the insert methods produce.
     */
    val fitnessOptions = FitnessOptions.builder()
        .addDataType(
            DataType.TYPE_STEP_COUNT_DELTA,
            FitnessOptions.ACCESS_READ
        )
        .addDataType(
            DataType.AGGREGATE_STEP_COUNT_DELTA,
            FitnessOptions.ACCESS_READ
        ).addDataType(
            DataType.AGGREGATE_ACTIVITY_SUMMARY,
            FitnessOptions.ACCESS_READ
        )
        .addDataType(
            DataType.AGGREGATE_HEIGHT_SUMMARY,
            FitnessOptions.ACCESS_READ
        ).addDataType(
            DataType.TYPE_WEIGHT,
            FitnessOptions.ACCESS_READ
        ).addDataType(HealthDataTypes.TYPE_BLOOD_PRESSURE, FitnessOptions.ACCESS_READ)
        .addDataType(HealthDataTypes.TYPE_BLOOD_PRESSURE, FitnessOptions.ACCESS_WRITE)
        .addDataType(HealthDataTypes.TYPE_BLOOD_GLUCOSE, FitnessOptions.ACCESS_READ)
        .addDataType(HealthDataTypes.TYPE_BLOOD_GLUCOSE, FitnessOptions.ACCESS_WRITE)
        .addDataType(HealthDataTypes.TYPE_OXYGEN_SATURATION, FitnessOptions.ACCESS_READ)
        .addDataType(HealthDataTypes.TYPE_OXYGEN_SATURATION, FitnessOptions.ACCESS_WRITE)
        .addDataType(HealthDataTypes.TYPE_BODY_TEMPERATURE, FitnessOptions.ACCESS_READ)
        .addDataType(HealthDataTypes.TYPE_BODY_TEMPERATURE, FitnessOptions.ACCESS_WRITE)
        .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_WRITE)
        .build()


    /**
     * Builds a one-point heart-rate DataSet from edt_data and, as a side effect, writes the same
     * value to Firebase. It returns null when any step throws, most often when the text does not
     * parse as a float.
     */
    fun insertHeartData(): DataSet? {
        try {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            // endTime is the current time in milliseconds. It is used both as the data point's
            // timestamp and as the Firebase key for this reading.
            val endTime = calendar.timeInMillis
            calendar.add(Calendar.HOUR_OF_DAY, -1)
            val startTime = calendar.timeInMillis
            // A raw data source owned by this app's package. The Fit insert must use a data type
            // that fitnessOptions grants write access for.
            val dataSource = DataSource.Builder()
                .setAppPackageName(this)
                .setDataType(DataType.TYPE_HEART_RATE_BPM)
                .setStreamName(" - heart count")
                .setType(DataSource.TYPE_RAW)
                .build()
            // toFloat accepts input such as "72" or "72.5" and throws NumberFormatException for
            // text such as "abc". The exception jumps to the catch block before any Firebase
            // write.
            val value = findViewById<AppCompatEditText>(R.id.edt_data).text.toString().toFloat()
            val dataSet = DataSet.create(dataSource)
            val dataPoint = dataSet.createDataPoint()
                .setTimestamp(endTime, TimeUnit.MILLISECONDS)
            dataPoint.getValue(Field.FIELD_BPM).setFloat(value)
            dataSet.add(dataPoint)
            // Two separate writes fill the node for this reading. With id 7 and endTime
            // 1234567890000, they set heart-rate/7/1234567890000/value and
            // heart-rate/7/1234567890000/time_stamp. Two readings saved within the same
            // millisecond would share a key and overwrite each other.
            db.getReference("heart-rate").child(this.mPref.getId().toString()).child(endTime.toString()).child("value").setValue(value)
            db.getReference("heart-rate").child(this.mPref.getId().toString()).child(endTime.toString()).child("time_stamp").setValue(endTime)

            return dataSet
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }
    /**
     * Same pattern as insertHeartData, using the blood-glucose type and the "blood-glucose"
     * Firebase root. Unlike insertHeartData, its catch block discards the exception without
     * logging it.
     */
    fun insertSugarData(): DataSet? {
        try {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            val endTime = calendar.timeInMillis
            calendar.add(Calendar.HOUR_OF_DAY, -1)
            val startTime = calendar.timeInMillis
            val dataSource = DataSource.Builder()
                .setAppPackageName(this)
                .setDataType(HealthDataTypes.TYPE_BLOOD_GLUCOSE)
                .setStreamName(" - heart count")
                .setType(DataSource.TYPE_RAW)
                .build()
            val value = findViewById<AppCompatEditText>(R.id.edt_data).text.toString().toFloat()
            val dataSet = DataSet.create(dataSource)
            val dataPoint = dataSet.createDataPoint()
                .setTimestamp(endTime, TimeUnit.MILLISECONDS)
            // The float entered is stored as the blood-glucose level field as is; no unit
            // conversion is applied.
            dataPoint.getValue(HealthFields.FIELD_BLOOD_GLUCOSE_LEVEL).setFloat(value)
            dataSet.add(dataPoint)
            db.getReference("blood-glucose").child(this.mPref.getId().toString()).child(endTime.toString()).child("value").setValue(value)
            db.getReference("blood-glucose").child(this.mPref.getId().toString()).child(endTime.toString()).child("time_stamp").setValue(endTime)

            return dataSet
        } catch (e: java.lang.Exception) {
        }
        return null
    }


    /**
     * Same pattern, using the body-temperature type and field. The Firebase root is the literal
     * "boody-temperature", so anything reading this data must use the same key.
     */
    fun insertBodyTemperature(): DataSet? {
        try {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            val endTime = calendar.timeInMillis
            calendar.add(Calendar.HOUR_OF_DAY, -1)
            val startTime = calendar.timeInMillis
            val dataSource = DataSource.Builder()
                .setAppPackageName(this)
                .setDataType(HealthDataTypes.TYPE_BODY_TEMPERATURE)
                .setStreamName(" - heart count")
                .setType(DataSource.TYPE_RAW)
                .build()
            val value = findViewById<AppCompatEditText>(R.id.edt_data).text.toString().toFloat()
            val dataSet = DataSet.create(dataSource)
            val dataPoint = dataSet.createDataPoint()
                .setTimestamp(endTime, TimeUnit.MILLISECONDS)
            dataPoint.getValue(HealthFields.FIELD_BODY_TEMPERATURE).setFloat(value)
            dataSet.add(dataPoint)
            db.getReference("boody-temperature").child(this.mPref.getId().toString()).child(endTime.toString()).child("value").setValue(value)
            db.getReference("boody-temperature").child(this.mPref.getId().toString()).child(endTime.toString()).child("time_stamp").setValue(endTime)

            return dataSet
        } catch (e: java.lang.Exception) {
        }
        return null
    }


    /**
     * Parses two fields into one blood-pressure data point and stores both values in a single
     * Firebase node. It returns null if either field fails to parse.
     */
    fun insertBloodPressure(): DataSet? {
        try {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            val endTime = calendar.timeInMillis
            calendar.add(Calendar.HOUR_OF_DAY, -1)
            val startTime = calendar.timeInMillis
            val dataSource = DataSource.Builder()
                .setAppPackageName(this)
                .setDataType(HealthDataTypes.TYPE_BLOOD_PRESSURE)
                .setStreamName(" - heart count")
                .setType(DataSource.TYPE_RAW)
                .build()
            // edt_data holds the diastolic value and edt_data2 the systolic value. The Fit fields
            // and Firebase keys below both follow this mapping.
            val value = findViewById<AppCompatEditText>(R.id.edt_data).text.toString().toFloat()
            val value1 = findViewById<AppCompatEditText>(R.id.edt_data2).text.toString().toFloat()
            val dataSet = DataSet.create(dataSource)
            val dataPoint = dataSet.createDataPoint()
                .setTimestamp(endTime, TimeUnit.MILLISECONDS)
            dataPoint.getValue(HealthFields.FIELD_BLOOD_PRESSURE_SYSTOLIC).setFloat(value1)
            dataPoint.getValue(HealthFields.FIELD_BLOOD_PRESSURE_DIASTOLIC).setFloat(value)
            dataSet.add(dataPoint)

            // Unlike the other types, a single setValue writes the whole node at once, for example
            // blood-pressure/<id>/<endTime> with diastolic-value, systolic-value and time_stamp.
            var map = HashMap<String, Any>()
            map["diastolic-value"] = value
            map["systolic-value"] = value1
            map["time_stamp"] = endTime
            db.getReference("blood-pressure").child(this.mPref.getId().toString()).child(endTime.toString()).setValue(map)
            return dataSet
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * hideProgress runs in case a progress indicator is still showing. Detaching stops the
     * presenter from calling back into this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideProgress()
        presenter.detachView()
    }



}
