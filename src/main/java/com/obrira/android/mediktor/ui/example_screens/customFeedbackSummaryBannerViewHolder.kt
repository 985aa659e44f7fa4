/*
 * Replaces the urgency banner holder's refresh: without calling the base refresh, it only logs and
 * hides the whole item view.
 */
package com.obrira.android.mediktor.ui.example_screens

import android.util.Log
import android.view.View

import com.zenrolia.mediktor.mediktorui.adapter.UrgencySummaryBannerViewHolder

class customFeedbackSummaryBannerViewHolder(itemView: View) :
    UrgencySummaryBannerViewHolder(itemView) {
    override fun refreshData() {
        Log.d("inside", "devtag-b")
        itemView.visibility = View.GONE
    }
}
