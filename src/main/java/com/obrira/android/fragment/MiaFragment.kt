/*
 * Builds the signed-in user's home screen: greeting and photo, cards that open appointment,
 * messaging, symptom-check and health-data screens, and blog lists filled through presenter
 * callbacks. On view creation it aligns the MediktorApp language with the app language and starts
 * a full sync when they differ. It reads today's heart-rate summary from Google Fit into a column
 * chart. When Google Fit is set up, it copies five years of daily blood-pressure averages to
 * Firebase. The shared lists values and xAxisLabel are filled by displayDataSet and then read to
 * build the chart. injectView must attach both presenters before onViewCreated, because that
 * method calls them with !!.
 */
package com.obrira.android.fragment

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.request.DataReadRequest
import com.google.firebase.database.FirebaseDatabase
import com.obrira.android.AppointmentReceiver
import com.obrira.android.R
import com.obrira.android.activity.ConversationsActivity
import com.obrira.android.activity.GoogleFitActivity
import com.obrira.android.activity.NewAppointmentActivity
import com.obrira.android.activity.RefferalActivity
import com.obrira.android.activity.SwitchUserActivtiy
import com.obrira.android.adapter.BlogMainAdapter
import com.obrira.android.base.BaseFragment
import com.obrira.android.base.GlideApp
import com.obrira.android.contract.HomeContract
import com.obrira.android.contract.PatientListContract
import com.obrira.android.home.HomeActivity
import com.obrira.android.jobs.NotificationScheduler
import com.obrira.android.mediktor.ui.example_screens.ExampleMediktorNowActivity
import com.obrira.android.model.AppointmentModel
import com.obrira.android.model.BlogMainData
import com.obrira.android.model.PatientModel
import com.obrira.android.model.UserModel
import com.obrira.android.presenter.HomePresenter
import com.obrira.android.presenter.PatientListPresenter
import com.zenrolia.mediktor.lib.model.vl.ExternUserGroupVL
import com.zenrolia.mediktor.lib.model.vl.MessageVL
import com.zenrolia.mediktor.lib.model.vl.ProductVL
import com.zenrolia.mediktor.lib.model.vl.SpecialtyVL
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO
import com.zenrolia.mediktor.mediktorui.MediktorApp
import com.varunjohn1990.iosdialogs4android.IOSDialog
import lecho.lib.hellocharts.model.Axis
import lecho.lib.hellocharts.model.AxisValue
import lecho.lib.hellocharts.model.Column
import lecho.lib.hellocharts.model.ColumnChartData
import lecho.lib.hellocharts.model.SubcolumnValue
import lecho.lib.hellocharts.view.ColumnChartView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit

class MiaFragment : BaseFragment(), PatientListContract.MemberView, HomeContract.MembershipView {

    /**
     * Created and attached in injectView and detached in onDestroy; the callbacks below answer its
     * blog calls.
     */
    var presenter: HomePresenter? = null
    private var userModel: UserModel? = null
    var patient_presenter: PatientListPresenter? = null
    /**
     * Assigned only after a successful heart-rate read, as a copy of the chart data; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var previewData: ColumnChartData
    /**
     * Set true by displayDataSet once any average field is read and false when the heart-rate
     * subscription fails; the chart is made visible only while it is true.
     */
    var health_data_load = false

    /**
     * Each entry becomes one chart column; entries are added in bucket order by displayDataSet.
     */
    val values = mutableListOf<SubcolumnValue>()
    val xAxisLabel = ArrayList<AxisValue>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // Any exception from logging is swallowed, so screen creation does not depend on it.
            callLog("IN", "MiaView")
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        setScreenAnalytics("HomeScreen")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_mia, container, false)
    }

    /**
     * Parses appointment scheduleOn strings in setFutureAdapter; the pattern has no zone, so the
     * device's default time zone applies, and a string that doesn't match makes parse throw.
     */
    val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
    /**
     * Every read scope the fragment uses; both Fitness reads pass it to getAccountForExtension, so
     * a type read later must be listed here.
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
        .addDataType(HealthDataTypes.TYPE_BODY_TEMPERATURE, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.AGGREGATE_HEART_RATE_SUMMARY, FitnessOptions.ACCESS_READ)
        .addDataType(DataType.TYPE_HEART_RATE_BPM, FitnessOptions.ACCESS_READ)
        .build()


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // The cast needs the host to be a HomeActivity, and !! throws if it has no current
        // language yet.
        var current_language = (activity as HomeActivity).currentLanguage
        Log.d("current_language", "${current_language!!.language}")


        view.findViewById<TextView>(R.id.patient_name).text =
            mPref!!.firstName + " " + mPref!!.lastName

        view.findViewById<FrameLayout>(R.id.switch_account_btn).setOnClickListener {
            startActivity(Intent(activity, SwitchUserActivtiy::class.java))
        }


        // Shows default_profile while loading and again if the URL fails to load.
        GlideApp.with(this).load(mPref!!.profileUrl).error(R.drawable.default_profile)
            .placeholder(R.drawable.default_profile).into(view.findViewById<ImageView>(R.id.img_profile))

        val serverInfo: ServerInfoVO = MediktorApp.getInstance().serverInfo
        // With the literal value nothing changes; otherwise the embedded app gets "ar_AR" when the
        // app language is "ar" and "en_EN" for any other language.
        if ("launguage_code" == serverInfo.getLanguage()) {
        } else {
            Log.d("devlog", "inside" + (activity as HomeActivity).currentLanguage!!.language.toString())
            if ((activity as HomeActivity).currentLanguage!!.language == "ar") {
                serverInfo.setLanguage("ar_AR")
            } else {
                serverInfo.setLanguage("en_EN")
            }

            // Saved before the since-dates are cleared and the sync starts, so the full sync runs
            // with the new language.
            serverInfo.saveToFile()

            ExternUserGroupVL.removeSinceDate()
            ProductVL.removeSinceDate()
            SpecialtyVL.removeSinceDate()
            MessageVL.removeSinceDate()

            // Called after the four removeSinceDate calls, so the sync is not limited by dates
            // kept from earlier syncs.
            MediktorApp.getInstance().doFullSync()
        }

        // The positive button books through screenManager, the negative one opens the referral
        // screen, and each dismisses the dialog itself.
        view.findViewById<CardView>(R.id.appointment_card).setOnClickListener {
            IOSDialog.Builder(activity)
                .message("Please select the option below")
                .positiveButtonText("Book Appointment")
                .negativeButtonText("Referral")
                .positiveClickListener { dialog ->


                    screenManager.openNewAppointmentScreen(activity, NewAppointmentActivity::class.java)
                    dialog.dismiss()
                }
                .negativeClickListener { dialog ->
                    startActivity(Intent(activity, RefferalActivity::class.java))
                    dialog.dismiss()
                }.build().show()
        }


        view?.findViewById<CardView>(R.id.messages_card)?.setOnClickListener {
            startActivity(Intent(activity, ConversationsActivity::class.java))
        }
        view?.findViewById<CardView>(R.id.covid_card)?.setOnClickListener {
            // Blocks only when gender and dob are both empty; with gender set and dob empty the
            // check passes and isAllowMIA decides.
            if (mPref!!.gender.isNullOrEmpty() && mPref!!.dob.isNullOrEmpty()) {
                openDialog(getString(R.string.mia_complete_profile))
                return@setOnClickListener
            }
            if (!mPref!!.isAllowMIA) {

                openDialog(getString(R.string.mia_surgery_not_signed_up))
            } else {

                activity.startActivity(Intent(activity, ExampleMediktorNowActivity::class.java))
            }
        }
        // Opens a fixed web page through ACTION_VIEW, so whichever app handles the URI shows it.
        view?.findViewById<CardView>(R.id.notification_card)?.setOnClickListener {
            val uris = Uri.parse("https://doh.gov.ae/")
            val intents = Intent(Intent.ACTION_VIEW, uris)
            startActivity(intents)
        }

        view?.findViewById<AppCompatTextView>(R.id.health_data)?.setOnClickListener {
            startActivity(Intent(activity, GoogleFitActivity::class.java))

        }

        view?.findViewById<AppCompatTextView>(R.id.txt_usrName)?.text = getString(R.string.mia_welcome) + " " + mPref!!.firstName + " " + mPref!!.lastName + ","


        // Runs the same two checks, in the same order, as the covid_card listener; changing one
        // gate means changing both.
        val nhmcCheck = view.findViewById<AppCompatTextView>(R.id.submit)
        nhmcCheck.setOnClickListener {
            if (mPref!!.gender.isNullOrEmpty() && mPref!!.dob.isNullOrEmpty()) {
                openDialog(getString(R.string.mia_complete_profile))

                return@setOnClickListener
            }
            if (!mPref!!.isAllowMIA) {

                openDialog(getString(R.string.mia_surgery_not_signed_up))
            } else {

                activity.startActivity(Intent(activity, ExampleMediktorNowActivity::class.java))
            }
        }


        // MILLISECOND is left as is, so at 14:37:12.345 the range runs from 00:00:00.345 today to
        // the same instant tomorrow.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)

        val startTime = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_MONTH, 1)
        val endTime = calendar.timeInMillis


        // HOURS only picks the label format and the empty-bucket offset in displayDataSet; the
        // read itself buckets by day, so this one-day range gives one bucket.
        generateDefaultData(startTime, endTime, TimeUnit.HOURS)


        // Only when the user has set up Google Fit: the range ends now and starts five years back,
        // which gives about 1,826 daily buckets.
        if(mPref!!.ifGoogleFitSetup) {
            val cal = Calendar.getInstance()
            cal.time = Date()
            val bp_endTimeMilli = cal.timeInMillis

            cal.add(Calendar.YEAR, -5)
            val bp_startTimeMilli = cal.timeInMillis

            generateDefaultDataForSync(bp_startTimeMilli, bp_endTimeMilli, TimeUnit.DAYS)
        }


        // The !! calls throw unless injectView has already created both presenters.
        presenter!!.callGetBlog()
        presenter!!.callGetSpecificBlogs()
        patient_presenter!!.callProfileGetWS()

    }


    /**
     * Subscribes to blood-pressure recording, then reads daily summaries and hands each bucket's
     * data sets to displayDataSetForSync for upload.
     */
    private fun generateDefaultDataForSync(mstartTime: Long, mendTime: Long, timeunit: TimeUnit) {

        var format = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")

        var readRequest = DataReadRequest.Builder()
            .aggregate(HealthDataTypes.TYPE_BLOOD_PRESSURE, HealthDataTypes.AGGREGATE_BLOOD_PRESSURE_SUMMARY)
            .bucketByTime(1, timeunit)
            .setTimeRange(mstartTime, mendTime, TimeUnit.MILLISECONDS)
            .setLimit(1)
            .build()


        // Builds the account for the scopes in fitnessOptions; both clients below use it.
        var account = GoogleSignIn.getAccountForExtension(activity!!, fitnessOptions)

        // The history read starts only after the subscription succeeds; a failed subscription is
        // only logged.
        Fitness.getRecordingClient(activity!!, account)
            .subscribe(HealthDataTypes.TYPE_BLOOD_PRESSURE).addOnSuccessListener {
                Log.d("devlog", "success ")
                // Stops if the fragment has left its activity, since activity!! below would throw.
                if (!isAdded) return@addOnSuccessListener

                Fitness.getHistoryClient(activity!!, account!!).readData(readRequest).addOnSuccessListener {

                    // values and xAxisLabel are the heart-rate chart's working lists; the chart keeps its own copies.
                    xAxisLabel.clear()
                    values.clear()
                    Log.d("devlog", "${it.buckets.size} : ${it.dataSets.size}")
                    // Counting starts at 1, so the first bucket has position 1.
                    var indexBucketPosition = 0
                    for (dataBucket in it.buckets) {
                        indexBucketPosition++
                        Log.d("devlog", "${dataBucket.dataSets.size}")

                        for (dataset in dataBucket.dataSets) {
                            displayDataSetForSync(mstartTime, indexBucketPosition, dataset, timeunit)
                        }
                    }

                }
            }.addOnFailureListener {
                Log.d("devlog", "fail " + it.toString())
            }


    }

    /**
     * Writes each blood-pressure data point in a non-empty data set to Firebase; both date formats
     * are used only for logging, and empty data sets write nothing.
     */
    fun displayDataSetForSync(mstartTime: Long, indexBucketPosition: Int, dataset: DataSet, timeunit: TimeUnit) {
        val dateFormat =
            if (timeunit == TimeUnit.HOURS) {
                SimpleDateFormat("hh")
            } else
                SimpleDateFormat("dd")

        val timeFormat = DateFormat.getTimeInstance()
        Log.e("History", "Name:" + dataset.isEmpty)
        Log.e("History", "Data point:" + dataset.dataPoints.size)
        if (!dataset.isEmpty) {


            for (dp in dataset.dataPoints) {
                Log.d("History", "Data point:")
                Log.d("History", "Type: ${dp.dataType.name}")
                Log.d(
                    "History",
                    "Start: ${dateFormat?.format(dp.getStartTime(TimeUnit.MILLISECONDS))} ${timeFormat.format(
                        dp.getStartTime(
                            TimeUnit.MILLISECONDS
                        )
                    )}"
                )
                Log.d(
                    "History",
                    "End: ${dateFormat?.format(dp.getEndTime(TimeUnit.MILLISECONDS))} ${timeFormat.format(
                        dp.getStartTime(
                            TimeUnit.MILLISECONDS
                        )
                    )}"
                )

                // A new map per data point, so values from one day never carry into the next day's
                // write.
                val data = HashMap<String, Any>()

                for (field in dp.dataType.fields) {


                    // time_stamp is set together with the systolic value; a point with only a
                    // diastolic field yields a map without a timestamp.
                    if (field.name == "blood_pressure_systolic_average") {
                        Log.d("devlog", "${field.name}:${dp.getValue(field)}")
                        data.put("time_stamp", dp.getStartTime(TimeUnit.MILLISECONDS))
                        // The value is converted through its string form, so a string that is not
                        // a number throws NumberFormatException.
                        data.put("systolic", dp.getValue(field).toString().toFloat())
                    }
                    if (field.name == "blood_pressure_diastolic_average") {
                        data.put("diastolic", dp.getValue(field).toString().toFloat())
                    }


                }



                Log.d("devlog--", "${dp.getStartTime(TimeUnit.MILLISECONDS)} : $data : ${mPref!!.id}")


                // The path is blood_pressure/<user id>/<bucket start millis>; a point starting at
                // 1600000000000 writes systolic and diastolic under .../1600000000000, and
                // updateChildren merges, so a rerun rewrites the same nodes and adds no copies.
                var mReferenceSubtract = FirebaseDatabase.getInstance().reference.child("blood_pressure")
                mReferenceSubtract.child("${mPref!!.id}")
                    .child("${dp.getStartTime(TimeUnit.MILLISECONDS)}")
                    .updateChildren(data)
            }


        }
    }

    /**
     * Not cancelable, so only the Done button closes the dialog; the title is always app_name.
     */
    fun openDialog(string: String) {
        var printDialog =
            AlertDialog.Builder(activity)
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.done),
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface.dismiss()
                    })
                .create()
        printDialog.setMessage(string)
        printDialog.setTitle(resources.getString(R.string.app_name))
        printDialog.show()
    }

    /**
     * Both presenters share mPref and gpHelper, and each gets this fragment as its view.
     */
    override fun injectView() {
        presenter = HomePresenter(activity, mPref!!, gpHelper!!)
        presenter?.attachView(this)

        patient_presenter = PatientListPresenter(activity, mPref!!, gpHelper!!)
        patient_presenter?.attachView(this)

    }

    /**
     * Uses only the first category, so the list must hold at least one element with a non-null
     * list; an empty list throws.
     */
    override fun setAdapter(arrayList: ArrayList<BlogMainData>) {
        val obj = BlogMainAdapter(activity!!, arrayList.get(0).list!!)
        view.findViewById<TextView>(R.id.blogtype1).text = arrayList.get(0).category
        view.findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        view.findViewById<RecyclerView>(R.id.rv).adapter = obj
        obj.notifyDataSetChanged()

    }

    /**
     * For a null or empty list, the second header and list are hidden; otherwise only the first
     * category is shown, under a header with the user's name.
     */
    override fun setSpecificAdapter(arrayList: ArrayList<BlogMainData>) {
        if (!arrayList.isNullOrEmpty()) {
            val obj1 = BlogMainAdapter(activity!!, arrayList.get(0).list!!)
            view.findViewById<TextView>(R.id.blogtype2).text =
                "For You (" + mPref!!.firstName + " " + mPref!!.lastName + ")"
            view.findViewById<RecyclerView>(R.id.rv1).layoutManager =
                LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            view.findViewById<RecyclerView>(R.id.rv1).adapter = obj1
            obj1.notifyDataSetChanged()
        } else {
            view.findViewById<TextView>(R.id.blogtype2).visibility = View.GONE
            view.findViewById<RecyclerView>(R.id.rv1).visibility = View.GONE
        }
    }

    /**
     * Flips the main-user flag and then restarts HomeActivity, which reads the changed preference.
     */
    override fun onSwitchUser() {
        mPref!!.isMainUser = !mPref!!.isMainUser
        startActivity(Intent(activity, HomeActivity::class.java))
    }

    /**
     * Copies each profile field into preferences; a null userModel sets those fields to null and
     * then throws at isVerified!!.
     */
    override fun onProfileGet(userModel: UserModel?, msg: String?) {
        mPref!!.email = userModel?.emailID
        mPref!!.firstName = userModel?.firstName
        mPref!!.lastName = userModel?.lastName
        mPref!!.mobileNumber = userModel?.mobileNumber
        mPref!!.gmc = userModel?.gmc
        mPref!!.profileUrl = userModel?.profileUrl
        mPref!!.gender = userModel?.gender
        mPref!!.dob = userModel?.dob
        mPref!!.address = userModel?.address
        mPref!!.city = userModel?.city
        mPref!!.country = userModel?.country
        mPref!!.postCode = userModel?.postcode
        mPref!!.gpSurgery = userModel?.gpSurgery
        mPref!!.surgeryId = userModel?.surgeryId
        mPref!!.isVerified = userModel?.isVerified!!


        // Appointments are fetched only after the profile is stored, so reminders are set with
        // fresh preferences.
        patient_presenter!!.callAppointmentWS()

    }

    /**
     * Written only by setMemberList.
     */
    private var patientArray: java.util.ArrayList<PatientModel>? = null

    /**
     * An empty list shows a message and changes nothing; otherwise the list is saved to
     * preferences before SwitchUserActivtiy starts.
     */
    override fun setPatientAdapter(arrayList: java.util.ArrayList<PatientModel>) {
        if (arrayList.isEmpty()) {
            (activity as HomeActivity).showMessage("No member found")
        } else {
            mPref!!.patientList = arrayList
            setMemberList(arrayList)
            startActivity(Intent(activity, SwitchUserActivtiy::class.java))
        }
    }

    private fun setMemberList(listMember: java.util.ArrayList<PatientModel>) {
        patientArray = listMember
    }

    override fun showEmptyView(msg: String) {


    }

    /**
     * Reminders are scheduled only for the main user; for anyone else the loop does nothing.
     */
    override fun setFutureAdapter(arrayList: java.util.ArrayList<AppointmentModel>) {
        for (i in 0 until arrayList.size) {
            if (mPref!!.isMainUser) {
                val time = inputFormat.parse(arrayList[i].scheduleOn)
                // remind 15 minutes before the appointment
                val result = Date(time.time - 15 * 60 * 1000)
                val calendar = Calendar.getInstance()
                // An appointment at 10:30 gives a reminder at 10:15; if it is already 10:20, no
                // reminder is set.
                if (result.after(calendar.time)) {

                    NotificationScheduler.setReminder(activity, AppointmentReceiver::class.java, result, arrayList[i].appointmentId, arrayList[i].gpName, arrayList[i].scheduleOn, resources.getString(R.string.you_have_appointment_with), resources.getString(R.string.at))
                }
            }
        }
    }

    override fun onDeletePatient(position: Int, msg: String?) {

    }

    /**
     * Detaching both presenters here ends their use of this view; the null-safe calls allow
     * injectView never to have run.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
        patient_presenter?.detachView()
        try {
            callLog("OUT", "MiaView")
        } catch (e: Exception) {
        }
    }

    /**
     * Reads the heart-rate summary for the range, lets displayDataSet fill values and xAxisLabel,
     * then builds one column per value and puts it in the chart view.
     */
    private fun generateDefaultData(mstartTime: Long, mendTime: Long, timeunit: TimeUnit) {

        var format = SimpleDateFormat("dd-MM-yyyy hh:mm:ss")
        Log.i("StepCounter", "Range Start: " + format.format(mstartTime))
        Log.i("StepCounter", "Range End: " + format.format(mendTime))

        // Buckets are always one day long whatever timeunit says, so today's range yields one
        // bucket.
        var readRequest = DataReadRequest.Builder()
            .aggregate(DataType.TYPE_HEART_RATE_BPM, DataType.AGGREGATE_HEART_RATE_SUMMARY)
            .bucketByTime(1, TimeUnit.DAYS)
            .setTimeRange(mstartTime, mendTime, TimeUnit.MILLISECONDS)
            .setLimit(1)
            .build()


        var account = GoogleSignIn.getAccountForExtension(activity!!, fitnessOptions)

        // A failed subscription clears health_data_load, and the chart then stays hidden.
        Fitness.getRecordingClient(activity!!, account)
            .subscribe(DataType.TYPE_HEART_RATE_BPM).addOnSuccessListener {
                Log.d("devlog", "success ")
                if (!isAdded) return@addOnSuccessListener

                Fitness.getHistoryClient(activity!!, account!!)
                    .readData(readRequest).addOnSuccessListener {
                        // The read can finish after the view is destroyed; this guard stops view
                        // and resource lookups on a dead fragment.
                        if (!isAdded || view == null) return@addOnSuccessListener
                        // Both lists are cleared before refilling, so a second read does not stack
                        // columns on top of the first.
                        values.clear()
                        xAxisLabel.clear()
                        Log.d("devlog", "${it.buckets.size} : ${it.dataSets.size}")
                        val columns = java.util.ArrayList<Column>()

                        columns.clear()
                        var indexBucketPosition = 0
                        for (dataBucket in it.buckets) {
                            indexBucketPosition++
                            Log.d("devlog", "${dataBucket.dataSets.size}")


                            for (dataset in dataBucket.dataSets) {

                                displayDataSet(mstartTime, indexBucketPosition, dataset, timeunit)
                            }
                        }

                        // Each value goes into its own single-subcolumn column, so the column
                        // count equals the value count.
                        for (value in values) {
                            val column = Column(mutableListOf(value))
                            column.setHasLabels(false)
                            columns.add(column)
                        }

                        val columnChartData = ColumnChartData(columns)


                        columnChartData!!.axisYLeft =
                            Axis().setHasLines(true).setTextColor(
                                resources.getColor(R.color.homeptal_mainColor)
                            ).setLineColor(
                                resources.getColor(R.color.homeptal_mainColor)
                            )
                        columnChartData!!.axisXBottom = Axis()
                        // Each label's position is replaced by its list index, so label i sits
                        // under column i and the bucket position set in displayDataSet is
                        // overwritten.
                        columnChartData.axisXBottom.values =
                            xAxisLabel.mapIndexed { i, label -> AxisValue(label).setValue(i.toFloat()) }
                        columnChartData.axisXBottom.lineColor = resources.getColor(R.color.homeptal_mainColor)
                        columnChartData.axisXBottom.textColor = resources.getColor(R.color.homeptal_mainColor)

                        columnChartData.setValueLabelsTextColor(resources.getColor(R.color.homeptal_mainColor))

                        // Copied through the ColumnChartData copy constructor before the chart
                        // receives the original.
                        previewData = ColumnChartData(columnChartData)


                        view.findViewById<ColumnChartView>(R.id.chart).setZoomEnabled(false)
                        view.findViewById<ColumnChartView>(R.id.chart)
                            .setBackgroundColor(resources.getColor(R.color.background_light))
                        view.findViewById<ColumnChartView>(R.id.chart).columnChartData = columnChartData

                        // Visibility is only ever turned on here; when no average was read, the
                        // chart keeps whatever visibility the layout gives it.
                        if (health_data_load) {
                            view.findViewById<ColumnChartView>(R.id.chart).visibility = View.VISIBLE
                        }

                    }
            }.addOnFailureListener {
                Log.d("devlog", "fail " + it.toString())
                // Blocks the chart from being shown later by a success.
                health_data_load = false


            }


    }


    /**
     * Adds chart entries for one data set: empty sets give a zero column with a computed label,
     * and non-empty sets give one column per average field.
     */
    fun displayDataSet(mstartTime: Long, indexBucketPosition: Int, dataset: DataSet, timeunit: TimeUnit) {
        val dateFormat =
            if (timeunit == TimeUnit.HOURS) {
                SimpleDateFormat("hh")
            } else
                SimpleDateFormat("dd-MM")

        val timeFormat = DateFormat.getTimeInstance()
        Log.e("History", "Name:" + dataset.isEmpty)
        Log.e("History", "Data point:" + dataset.dataPoints.size)
        // Empty buckets still get a column, so the chart shows the gap as a zero-height bar.
        if (dataset.isEmpty) {

            var calendar = Calendar.getInstance()
            calendar.setTimeInMillis(mstartTime)
            // For days the label is the range start plus position minus 1 days; position 3 from a
            // range starting on the 10th reads "12-MM".
            if (timeunit == TimeUnit.DAYS) {
                calendar.add(Calendar.DAY_OF_MONTH, indexBucketPosition - 1)
                values.add(SubcolumnValue(0f, resources.getColor(R.color.homeptal_mainColor)))
                xAxisLabel.add(AxisValue(indexBucketPosition.toFloat(), dateFormat.format(calendar.time).toCharArray()))
            } else {
                // Hours add the full position, so today's single bucket at position 1 is labelled
                // 01.
                calendar.add(Calendar.HOUR_OF_DAY, indexBucketPosition)
                values.add(SubcolumnValue(0f, resources.getColor(R.color.homeptal_mainColor)))
                xAxisLabel.add(AxisValue(indexBucketPosition.toFloat(), dateFormat.format(calendar.time).toCharArray()))
            }


        } else {

            for (dp in dataset.dataPoints) {
                Log.d("History", "Data point:")
                Log.d("History", "Type: ${dp.dataType.name}")
                Log.d(
                    "History",
                    "Start: ${dateFormat?.format(dp.getStartTime(TimeUnit.MILLISECONDS))} ${timeFormat.format(
                        dp.getStartTime(
                            TimeUnit.MILLISECONDS
                        )
                    )}"
                )
                Log.d(
                    "History",
                    "End: ${dateFormat?.format(dp.getEndTime(TimeUnit.MILLISECONDS))} ${timeFormat.format(
                        dp.getStartTime(
                            TimeUnit.MILLISECONDS
                        )
                    )}"
                )
                for (field in dp.dataType.fields) {

                    // Only fields whose name holds "average" are charted, so in a summary with
                    // average, max and min, only the average gives a column.
                    if (field.name.contains("average")) {
                        health_data_load = true
                        Log.d("devlog", "${field.name}:${dp.getValue(field)}")
                        xAxisLabel.add(
                            AxisValue(
                                indexBucketPosition.toFloat(),
                                dateFormat.format(dp.getStartTime(TimeUnit.MILLISECONDS)).toCharArray()
                            )
                        )
                        values.add(
                            SubcolumnValue(
                                dp.getValue(field).toString().toFloat(),
                                resources.getColor(R.color.homeptal_mainColor)
                            )
                        )
                    }

                }

            }


        }
    }


}
