/*
 * Lists corporate memberships and lets each row delete itself. The adapter works directly on the
 * caller's ArrayList, so a delete here also shrinks that list.
 */
package com.obrira.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.model.CorporateMembershipsModel

class CorporateMembershipAdapter(
    val context: Context, val arrayList: ArrayList<CorporateMembershipsModel>) :
    RecyclerView.Adapter<CorporateMembershipAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name = itemView.findViewById<TextView>(R.id.name)
        val number = itemView.findViewById<TextView>(R.id.number)
        val delete = itemView.findViewById<ImageView>(R.id.delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.row_item_corporate_membership, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Read once so the delete listener below captures this row's object.
        var model = arrayList.get(position)
        holder.name.text = model.corporateName
        holder.number.text = model.membershipNumber
        // remove(model) drops the first element equal to the model captured at bind time, not the
        // item at position. notifyDataSetChanged then redraws every row, since no per-row change
        // is reported.
        holder.delete.setOnClickListener {
            arrayList.remove(model)
            notifyDataSetChanged()
        }

    }
}
