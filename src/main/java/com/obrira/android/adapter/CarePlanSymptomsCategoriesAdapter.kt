/*
 * Renders the option values of one group as selectable chips and keeps their selection in step
 * with a JSON array stored in json under the group's title. Binding reads that array to mark
 * matching items as selected, and a click adds or removes the item's title there before redrawing
 * every row.
 */
package com.obrira.android.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.model.TrackingValuesModel

import org.json.JSONObject

class CarePlanSymptomsCategoriesAdapter(val context:Context, val data:ArrayList<TrackingValuesModel>,
                                        val json:JSONObject, val title:String):RecyclerView.Adapter<CarePlanSymptomsCategoriesAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarePlanSymptomsCategoriesAdapter.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_symptoms_category_row, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = data.size
    override fun onBindViewHolder(holder: CarePlanSymptomsCategoriesAdapter.ViewHolder, position: Int) {
        val item = data[position]
        holder.title.text = item.title


        //CHECK IF VALUE EXISTS IN JSON ARRAY AND SET AS SELECTED IF EXISTS
        try {
            // Marks the item selected when its title is found in the array; an empty array gives
            // the range 0..-1, so nothing is checked. No match leaves the model's flag as it was,
            // and a missing key or non-array value makes getJSONArray throw into the empty catch,
            // skipping the lookup.
            for (index in 0..json.getJSONArray(title).length() -1){
                if (json.getJSONArray(title).getString(index) == item.title){
                    item.isSelected = true
                    break
                }
            }
        } catch (e: Exception){}

        if (item.isSelected == true){
            holder.title.background = context.getDrawable(R.drawable.my_choice_item_selected_gray)
            holder.title.setTextColor(context.resources.getColor(R.color.color_white))
        }
        else{
            holder.title.background = context.getDrawable(R.drawable.my_choice_item_unselected_gray)
            holder.title.setTextColor(context.resources.getColor(R.color.black))
        }

        holder.title.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // Deselecting removes only the first matching entry; if the title was stored
                // twice, the rebind that follows finds the other copy and shows it selected again.
                if (item.isSelected == true) {
                    for (index in 0..json.getJSONArray(title).length() -1){
                        if (json.getJSONArray(title).getString(index) == item.title){
                            json.getJSONArray(title).remove(index)
                            break
                        }
                    }
                    Log.d("dovrin", json.toString())
                    item.isSelected = false
                }
                else {
                    // Selecting appends the title, so the array holds titles in the order they
                    // were chosen.
                    json.getJSONArray(title).put(item.title)
                    Log.d("dovrin", json.toString())
                    item.isSelected = true
                }
                // Redraws every row, which reruns the lookup in onBindViewHolder against the
                // updated array.
                notifyDataSetChanged()
            }
        })
    }


    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val title = itemView.findViewById<TextView>(R.id.text)
    }
}
