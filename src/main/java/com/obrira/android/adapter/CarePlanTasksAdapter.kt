/*
 * Lists every vital sample from all care plans as a tappable card and opens a matching entry
 * screen for the tapped sample. The samples are flattened once at construction, so row positions
 * index that flat list rather than data, and later changes to data are not reflected.
 */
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
import com.obrira.android.activity.CarePlanBloodPressure
import com.obrira.android.activity.CarePlanBodyTemperature
import com.obrira.android.activity.CarePlanGlucoseActivity
import com.obrira.android.activity.CarePlanHeartRateActivity
import com.obrira.android.model.CarePlanModel
import com.obrira.android.model.VitalSampleModel

class CarePlanTasksAdapter(val context:Context, val data:ArrayList<CarePlanModel>):RecyclerView.Adapter<CarePlanTasksAdapter.ViewHolder>(){

    lateinit var vitals: ArrayList<VitalSampleModel>

    /**
     * Samples are appended plan by plan: plans holding 2 and 3 samples give 5 rows, and position 3
     * is the second sample of the second plan.
     */
    init {
        vitals = ArrayList()
        for (item in data){
            vitals.addAll(item.vitalSamples)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarePlanTasksAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_care_plan_tasks, parent, false)
        return ViewHolder(v)
    }

    /**
     * Counts the flattened samples, not the care plans in data.
     */
    override fun getItemCount(): Int = vitals.size

    override fun onBindViewHolder(holder: CarePlanTasksAdapter.ViewHolder, position: Int) {
        val item = vitals[position]
        holder.type.text = item.name + " - " + item.sampleName

        // The screen is picked by an exact match on the sample name; any other name makes the tap
        // do nothing. The sample itself is passed under the "data" extra.
        holder.card.setOnClickListener {
            if (item.name == "Heart Rate")
            context.startActivity(Intent(context, CarePlanHeartRateActivity::class.java).putExtra("data", item))
            else if (item.name == "Blood Glucose")
                context.startActivity(Intent(context, CarePlanGlucoseActivity::class.java).putExtra("data", item))
            else if (item.name == "Body Temperature")
                context.startActivity(Intent(context, CarePlanBodyTemperature::class.java).putExtra("data", item))
            else if (item.name == "Blood Pressure")
                context.startActivity(Intent(context, CarePlanBloodPressure::class.java).putExtra("data", item))

        }
    }


    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val type = itemView.findViewById<TextView>(R.id.type)
        val card = itemView.findViewById<CardView>(R.id.card)
    }
}
