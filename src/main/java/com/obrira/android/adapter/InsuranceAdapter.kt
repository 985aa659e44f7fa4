/*
 * Lists insurance entries by id and name, with a delete control on each row that hands the request
 * to InsurancePresenter. The adapter only reads items and does not edit it when delete is tapped.
 */
package com.obrira.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.model.InsuranceModel
import com.obrira.android.presenter.InsurancePresenter
import com.obrira.android.utils.PreferenceHelper

class InsuranceAdapter(ctx: Context, private var items: ArrayList<InsuranceModel>, private val pref: PreferenceHelper,val presenter: InsurancePresenter) : RecyclerView.Adapter<InsuranceAdapter.MyViewHolder>() {
    private val context = ctx
    private val inflater: LayoutInflater = LayoutInflater.from(ctx)
    private var originalList: List<InsuranceModel> = items
    private var coversationSearchList: List<InsuranceModel>? = null

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.txtName)
        var id: TextView = itemView.findViewById(R.id.txtID)
        var delete: LinearLayout = itemView.findViewById(R.id.delete)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = inflater.inflate(R.layout.row_item_insurance, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        // The id is converted with toString because TextView.text takes a CharSequence.
        holder.id.text = items[position].id.toString()
        holder.name.text = items[position].name

        // The click calls the presenter with no argument, so this row's entry is not passed along.
        holder.delete.setOnClickListener {

            presenter.callDeleteInsurance()

        }



    }

    override fun getItemCount(): Int {
        return items.size
    }


}
