/*
 * Validation fragment that relabels tvYes and tvNo on recognizedCard by language. onViewCreated
 * finds the two TextViews. updateData runs the base update first, then fills them from
 * localization under ar_AR when the server language is ar_AR, and under en_EN otherwise.
 */
package com.obrira.android.mediktor.ui.example_screens

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import com.obrira.android.R
import com.zenrolia.mediktor.evaluatorlib.view.fragment.ValidationFragment
import com.zenrolia.mediktor.lib.MediktorCoreApp

import java.util.Objects

class customValidationFragment : ValidationFragment() {
    /**
     * lateinit: updateData must not run before onViewCreated assigns these, or reading them throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvYes: TextView
    lateinit var tvNo: TextView
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvYes= recognizedCard.findViewById(R.id.textView3)
        tvNo= recognizedCard.findViewById(R.id.textView4)
        Log.d("devtag","inside")
    }

    override fun updateData() {
        super.updateData()
        //if language Arabic
        val server = MediktorCoreApp.getInstance().getServerInfo()
        // A null language, or any language other than ar_AR, takes the en_EN branch.
        if (Objects.equals(server.getLanguage(),"ar_AR")) {
            tvYes.text =MediktorCoreApp.getInstance().getLocalization().getText("ar_AR", "si")
            tvNo.text =MediktorCoreApp.getInstance().getLocalization().getText("ar_AR", "no")

        }else{
            tvYes.text =MediktorCoreApp.getInstance().getLocalization().getText("en_EN", "si")
            tvNo.text =MediktorCoreApp.getInstance().getLocalization().getText("en_EN", "no")
        }

    }
}
