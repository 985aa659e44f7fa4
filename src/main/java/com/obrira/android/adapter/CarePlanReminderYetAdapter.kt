package com.obrira.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.obrira.android.R
import com.obrira.android.activity.CarePlanAddReminderActivity
import com.obrira.android.model.VitalSampleModel

/**
 * The plan's vitals that have no reminder yet; a tap opens a new reminder for that vital.
 */
class CarePlanReminderYetAdapter(val context: Context, val data: ArrayList<VitalSampleModel>) :
    RecyclerView.Adapter<CarePlanReminderYetAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_care_plan_tasks, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.type.text = item.name + " - " + item.sampleName
        holder.card.setOnClickListener {
            context.startActivity(Intent(context, CarePlanAddReminderActivity::class.java).putExtra("data", item.name))
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val type: TextView = itemView.findViewById(R.id.type)
        val card: CardView = itemView.findViewById(R.id.card)
    }
}
