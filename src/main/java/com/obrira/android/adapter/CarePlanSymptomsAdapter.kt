/*
 * Shows one row per tracked option group, each with a title and a horizontal list of that group's
 * option values handled by CarePlanSymptomsCategoriesAdapter. The same JSONObject is handed to
 * every nested adapter, so selections made in any row land in one shared object keyed by the group
 * title.
 */
package com.obrira.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.model.TrackOptionModel

import org.json.JSONObject

class CarePlanSymptomsAdapter(val context:Context, val data:ArrayList<TrackOptionModel>, val json: JSONObject):RecyclerView.Adapter<CarePlanSymptomsAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarePlanSymptomsAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_symptoms_main, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = data.size
    override fun onBindViewHolder(holder: CarePlanSymptomsAdapter.ViewHolder, position: Int) {
        val item = data[position]
        holder.title.text = item.title

        // A fresh child adapter is built on every bind, so selection state lives only in the
        // option models and the shared json, never in the adapter itself.
        var adapter = CarePlanSymptomsCategoriesAdapter(context = context,data = item.option_values, json = json, title = item.title)

        holder.rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        holder.rv.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val title = itemView.findViewById<TextView>(R.id.type)
        val rv = itemView.findViewById<RecyclerView>(R.id.rv)
    }
}
