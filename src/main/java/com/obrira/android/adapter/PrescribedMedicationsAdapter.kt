/*
 * Shows a list of prescribed medications in a RecyclerView, one row per PrescribedMedicationsModel
 * in pharmaciesArray. onCreateViewHolder inflates the row layout, and its ViewHolder looks up the
 * five text views once. onBindViewHolder then copies the matching model's fields into those views.
 * The row count is read from the list on each call, so any change to the list must be followed by
 * a notify call on the adapter.
 */
package com.obrira.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.model.PrescribedMedicationsModel

import java.util.ArrayList

class PrescribedMedicationsAdapter(val context: Context, private val pharmaciesArray: ArrayList<PrescribedMedicationsModel>) : RecyclerView.Adapter<PrescribedMedicationsAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_prescribed_medications, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return pharmaciesArray.size

    }

    /**
     * All five fields are set on every bind, so a recycled holder never keeps text from an earlier
     * row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val dataAdapter = pharmaciesArray[position]
        holder.medicineName.text = dataAdapter.medicineName
        holder.GpName.text = dataAdapter.gPName
        holder.Dosage.text = dataAdapter.dosage
        holder.Quantity.text = dataAdapter.quantity
        holder.date.text = dataAdapter.date

    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val medicineName: TextView
        val GpName: TextView
        val Dosage: TextView
        val Quantity: TextView
        val date: TextView

        init {
            medicineName = itemView.findViewById(R.id.medication_name)
            GpName = itemView.findViewById(R.id.gp)
            Dosage = itemView.findViewById(R.id.dosage)
            Quantity = itemView.findViewById(R.id.quantity)
            date = itemView.findViewById(R.id.date)
        }
    }
}
