/*
 * Shows the health hub screen, a set of cards where five open fixed activities and the health card
 * runs a Google Fit setup flow. Tapping the health card asks for the body-sensor runtime
 * permission, then checks whether the Google account holds every read scope in fitnessOptions. If
 * any scope is missing it starts the consent flow; otherwise accessGoogleFit registers a
 * weight-update listener that fires a PendingIntent, records success in mPref and opens
 * GoogleFitActivity. The account lookup and the permission check both use the same fitnessOptions,
 * so they always agree on the scopes.
 */
package com.obrira.android.fragment

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.fitness.data.HealthDataTypes
import com.google.android.gms.fitness.request.DataUpdateListenerRegistrationRequest
import com.obrira.android.R
import com.obrira.android.activity.BlogsActivity
import com.obrira.android.activity.CarePlanDashboardActivity
import com.obrira.android.activity.CorporateMembActivity
import com.obrira.android.activity.GoogleFitActivity
import com.obrira.android.activity.InsuranceActivity
import com.obrira.android.activity.MyChoiceActivity
import com.obrira.android.base.BaseFragment
import com.obrira.android.utils.fitService

class HealthDataFragment : BaseFragment() {
    /**
     * Read-only scopes for the listed fitness and health data types. Adding a type here makes
     * hasPermissions fail for accounts that consented to the old set, so those users see the
     * consent screen again on their next tap.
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
    /**
     * Request code passed to GoogleSignIn.requestPermissions. Because the host activity is passed,
     * the consent result reaches that activity with this code, not this fragment.
     */
    val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 9812
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.health_data_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<CardView>(R.id.health_card).setOnClickListener {
            // The runtime permission dialog is asynchronous. This call returns at once, so the
            // Google Fit check below runs without waiting for the user's answer.
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.BODY_SENSORS),
                1921
            )

            val account = GoogleSignIn.getAccountForExtension(requireActivity(), fitnessOptions)

            // True only if the account already holds every scope in fitnessOptions. A single
            // missing type sends the user through consent.
            if (!GoogleSignIn.hasPermissions(
                    account,
                    fitnessOptions
                )
            ) {
                GoogleSignIn.requestPermissions(
                    requireActivity(), // your activity
                    GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                    account,
                    fitnessOptions
                )
            } else {
                Log.d("mubi", "yes")

                accessGoogleFit()
            }

        }
        requireView().findViewById<CardView>(R.id.corporate_mebership_card).setOnClickListener {
            startActivity(Intent(requireActivity(), CorporateMembActivity::class.java))
        }
        requireView().findViewById<CardView>(R.id.care_plan).setOnClickListener {
            startActivity(Intent(requireActivity(), CarePlanDashboardActivity::class.java))
        }
        requireView().findViewById<CardView>(R.id.choice_card).setOnClickListener {
            startActivity(Intent(requireActivity(), MyChoiceActivity::class.java))
        }
        requireView().findViewById<CardView>(R.id.blogs_card).setOnClickListener {
            startActivity(Intent(requireActivity(), BlogsActivity::class.java))
        }
        requireView().findViewById<CardView>(R.id.insurance_card).setOnClickListener {
            startActivity(Intent(requireActivity(), InsuranceActivity::class.java))
        }
    }

    fun accessGoogleFit() {

        val account =
            GoogleSignIn.getAccountForExtension(requireActivity(), fitnessOptions)

        // Explicit Intent naming fitService. The PendingIntent below wraps it with request code
        // 43, so a later getBroadcast with the same code and an equal Intent returns the same
        // PendingIntent.
        val i = Intent(requireActivity(), fitService::class.java)
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK

        // broadcast delivered by Google Fit when new weight data arrives
        val pi = PendingIntent.getBroadcast(
            requireActivity(),
            43,
            i,
            /* flags = */ 0
        )

        // Registration runs as an asynchronous Task. The success listener sets the Google Fit flag
        // in mPref; a failure only logs and leaves the flag unchanged.
        Fitness.getHistoryClient(requireActivity(), account)
            .registerDataUpdateListener(
                DataUpdateListenerRegistrationRequest.Builder()
                    .setDataType(DataType.TYPE_WEIGHT)
                    .setPendingIntent(pi)
                    .build()
            )
            ?.addOnSuccessListener {
                mPref.setIfGoogleFitSetup(true)
                Log.d("mubi", "success1 ")
            }
            ?.addOnFailureListener {
                Log.d("mubi", "fail1 " + it.toString())
            }

        // Runs right after the registration is submitted, so GoogleFitActivity opens before the
        // Task finishes and whether or not it succeeds.
        startActivity(Intent(requireActivity(), GoogleFitActivity::class.java))
    }

    /**
     * Both BaseFragment hooks here have empty bodies, so calls to them have no effect on this
     * screen.
     */
    override fun injectView() {

    }

    override fun showEmptyView(msg: String) {

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from any card's activity, so the screen name is
        // reported again on each return.
        setScreenAnalytics("MyHealthScreen")
    }
}
