/*
 * Extends the prediagnosis summary adapter so that each bound row hides its progress bar and logs
 * the holder's tvSpecs text, both on bind and when the row's root view is tapped.
 */
package com.obrira.android.mediktor.ui.example_screens

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.logger.Log
import com.zenrolia.mediktor.mediktorui.adapter.SessionSummaryPrediagV2Adapter
import com.zenrolia.mediktor.mediktorui.adapter.SessionSummaryPrediagV2ViewHolder

class cusomtSessionSummaryPrediagV2Adapter : SessionSummaryPrediagV2Adapter() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Every holder this adapter binds must be a SessionSummaryPrediagV2ViewHolder, or the cast
        // throws.
        var holdertemp = holder as SessionSummaryPrediagV2ViewHolder
        holdertemp.progressBar.visibility=View.GONE
        Log.d("devtag", "text "+holdertemp.tvSpecs.text.toString())
        (holdertemp.rootView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // custom listener added
                Log.d("devtag", "text "+holdertemp.tvSpecs.text.toString())

            }
        })
    }

}
