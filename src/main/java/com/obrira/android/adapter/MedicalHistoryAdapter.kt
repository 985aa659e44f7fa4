/*
 * Shows medical history entries, each with its doctor name, history text and a reformatted date.
 * Every bind builds two SimpleDateFormat objects, parses the stored date with the first and prints
 * it with the second.
 */
package com.obrira.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.model.MedicalHistoryModel

import java.text.SimpleDateFormat

class MedicalHistoryAdapter(val context: Context, private val data: ArrayList<MedicalHistoryModel>) :
    RecyclerView.Adapter<MedicalHistoryAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val gp = itemView.findViewById<TextView>(R.id.gp_name)
        val history = itemView.findViewById<TextView>(R.id.history)
        val date = itemView.findViewById<TextView>(R.id.date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_item_medical_history, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var model = data.get(position)
        holder.gp.text =model.gp_name
       holder.history.text =model.history

        // Parsing needs the date to begin with year-month-day, a literal T, then hours, minutes
        // and seconds; otherwise ParseException is thrown during binding. Both formats use the
        // device's default time zone and locale, so month names follow the device language.
        val inLDate_Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val outLDate_FORMAT = SimpleDateFormat("MMM dd,yyyy  hh:mm a")
        val utc_date = inLDate_Format.parse(model.date)
        val getTimeDate = outLDate_FORMAT.format(utc_date)
        holder.date.text =getTimeDate

    }
}
