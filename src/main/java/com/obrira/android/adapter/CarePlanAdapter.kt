package com.obrira.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obrira.android.R
import com.obrira.android.activity.CarePlanDetailsActivity
import com.obrira.android.model.CarePlanModel

/**
 * One row per care plan: its name, description and reminder times, with its vital samples listed
 * below it.
 */
class CarePlanAdapter(val activity: CarePlanDetailsActivity, val data: ArrayList<CarePlanModel>) :
    RecyclerView.Adapter<CarePlanAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        row.addView(LayoutInflater.from(parent.context).inflate(R.layout.row_care_plan_tasks, row, false))
        val vitals = RecyclerView(parent.context)
        vitals.layoutManager = LinearLayoutManager(parent.context, RecyclerView.VERTICAL, false)
        vitals.isNestedScrollingEnabled = false
        row.addView(vitals, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return ViewHolder(row, vitals)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        val times = listOf(item.Time1, item.Time2, item.Time3).filter { it.isNotEmpty() }.joinToString(", ")
        holder.type.text = listOf(item.Name, item.Description, listOf(item.Frequency, times).filter { it.isNotEmpty() }.joinToString(": "))
            .filter { it.isNotEmpty() }.joinToString("\n")
        holder.vitals.adapter = CarePlanVitalSamplesAdapter(activity, item.vitalSamples)
    }

    inner class ViewHolder(itemView: View, val vitals: RecyclerView) : RecyclerView.ViewHolder(itemView) {
        val type: TextView = itemView.findViewById(R.id.type)
    }
}
