/*
 * Lists medical reports by type and date and opens ViewMedicalReportsActivity when a card is
 * tapped. Binding formats the date once and reuses the same string for the row subtitle and for
 * the extra sent to the next screen.
 */
package com.obrira.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.activity.MedicalReportsActivity
import com.obrira.android.activity.ViewMedicalReportsActivity
import com.obrira.android.model.MedicalReportsModel

import java.text.SimpleDateFormat

class MedicalReportsAdapter(
    val context: Context,
    val arrayList: ArrayList<MedicalReportsModel>
) :
    RecyclerView.Adapter<MedicalReportsAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title = itemView.findViewById<AppCompatTextView>(R.id.report_title)
        val comments = itemView.findViewById<AppCompatTextView>(R.id.report_comments)
        val card = itemView.findViewById<CardView>(R.id.cardMedicalHistory)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_medical_report, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var model = arrayList.get(position)

        holder.title.text = model.type

        // An input time of T14:30:00 comes out ending in "02:30 PM". The input must start with the
        // full pattern, or parse throws.
        val inLDate_Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val outLDate_FORMAT = SimpleDateFormat("MMM dd,yyyy  hh:mm a")

        val utc_date = inLDate_Format.parse(model.date)

        val getTimeDate = outLDate_FORMAT.format(utc_date)
        // The comments view shows the formatted date, not report comments.
        holder.comments.text = getTimeDate

        // Every extra is sent as a String, including id, so the receiving screen reads them as
        // strings. The cast requires the adapter's context to be a MedicalReportsActivity; any
        // other context throws ClassCastException on tap.
        holder.card.setOnClickListener {
            val intent = Intent(context, ViewMedicalReportsActivity::class.java)
            intent.putExtra("id", model.id.toString())
            intent.putExtra("title", model.type.toString())
            intent.putExtra("comments", getTimeDate)
            (context as MedicalReportsActivity).startActivity(intent)
        }
    }
}
