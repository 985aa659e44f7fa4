/*
 * Shows a plain list of vital samples, one row each with the sample name and its high and low
 * limits, with no click handling.
 */
package com.obrira.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.model.VitalSampleModel

class CarePlanVitalSamplesAdapter(val context:Context, val data:ArrayList<VitalSampleModel>):RecyclerView.Adapter<CarePlanVitalSamplesAdapter.ViewHolder>(){
    /**
     * Each row inflates row_vitals_item, which has to contain the name, upper and lower views
     * looked up in ViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarePlanVitalSamplesAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_vitals_item, parent, false)
        return  ViewHolder(v)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: CarePlanVitalSamplesAdapter.ViewHolder, position: Int) {
        val item = data[position]
        holder.name.text = item.name

        // Both limits are shown as whole numbers via toInt; upper takes highValue and lower takes
        // lowValue.
        holder.upper.text = item.highValue.toInt().toString()
        holder.lower.text = item.lowValue.toInt().toString()
    }


    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val name = itemView.findViewById<TextView>(R.id.name)
        val upper = itemView.findViewById<TextView>(R.id.upper)
        val lower = itemView.findViewById<TextView>(R.id.lower)
    }
}
