/*
 * Shows the medical-records menu: a toolbar with a back arrow and six cards, each opening one
 * records activity. Four cards open their activity through screenManager from BaseFragment, and
 * two start theirs with a plain Intent. The layout is inflated in onCreateView, and all view
 * lookups run in onViewCreated, where requireView is available.
 */
package com.obrira.android.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.obrira.android.R
import com.obrira.android.activity.AllergyActivity
import com.obrira.android.activity.MedicalHistoryActivity
import com.obrira.android.activity.MedicalReportsActivity
import com.obrira.android.activity.MedicationActivity
import com.obrira.android.activity.PharmaciesActivity
import com.obrira.android.activity.PrescribedMedicationsActivity
import com.obrira.android.base.BaseFragment

class MedRecordFragment : BaseFragment() {

    override fun onResume() {
        super.onResume()

        // Reported on each resume, so returning from any records activity logs the screen again.
        setScreenAnalytics("MedicalRecordsScreen");
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_medrecord, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needs the inflated view, so it must run in onViewCreated or later. requireView throws
        // IllegalStateException before onCreateView has returned a view.
        setUpToolbar()
        val drawable = resources.getDrawable(R.drawable.ic_arrownext)
        drawable.isAutoMirrored = true
        // Looked up in the host activity's layout, not this fragment's, so the host must contain
        // activity_home_backimv or this assignment throws.
        requireActivity().findViewById<ImageView>(R.id.activity_home_backimv).visibility = View.GONE
        requireView().findViewById<CardView>(R.id.cardAllergies).setOnClickListener {
            // Passing the activity class lets screenManager do the launch. The reports and
            // prescriptions cards below bypass it and call startActivity directly, so changes in
            // screenManager do not reach them.
            screenManager.openAllergyScreen(requireActivity(), AllergyActivity::class.java)
        }
        requireView().findViewById<CardView>(R.id.cardPharmacies).setOnClickListener {
            screenManager.openPharmaciesScreen(requireActivity(), PharmaciesActivity::class.java)
        }
        requireView().findViewById<CardView>(R.id.cardMedicalHistory).setOnClickListener {
            screenManager.openMedicalHistoryScreen(
                requireActivity(),
                MedicalHistoryActivity::class.java
            )
        }
        requireView().findViewById<CardView>(R.id.cardMedication).setOnClickListener {
            screenManager.openMedicationScreen(requireActivity(), MedicationActivity::class.java)
        }
        requireView().findViewById<CardView>(R.id.cardReports).setOnClickListener {
            startActivity(Intent(requireActivity(), MedicalReportsActivity::class.java))
        }
        requireView().findViewById<CardView>(R.id.cardPrescriptions).setOnClickListener {
            startActivity(Intent(requireActivity(), PrescribedMedicationsActivity::class.java))
        }
    }

    override fun injectView() {

    }

    override fun showEmptyView(msg: String) {

    }

    /**
     * Title text comes from R.string.toolbar_med_record. Back navigation hands off to the host
     * activity's back handling.
     */
    private fun setUpToolbar() {
        requireView().findViewById<AppCompatTextView>(R.id.toolbarTitle).text =
            resources.getString(R.string.toolbar_med_record)
        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationIcon(R.drawable.back)
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        // Unlike the back image hidden in onViewCreated, this view is found in the fragment's own
        // layout through requireView.
        requireView().findViewById<AppCompatImageView>(R.id.activity_main_redtv).visibility =
            View.GONE
    }

}
