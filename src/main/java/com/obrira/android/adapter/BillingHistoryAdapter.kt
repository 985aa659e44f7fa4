package com.obrira.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrira.android.R
import com.obrira.android.activity.BillingHistory
import com.obrira.android.model.SubscriptionModel
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The subscriptions the patient has paid for, each with its name and price.
 */
class BillingHistoryAdapter(val activity: BillingHistory, private val arrayList: ArrayList<SubscriptionModel>) :
    RecyclerView.Adapter<BillingHistoryAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(activity).inflate(R.layout.row_item_subscription, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = arrayList[position].name
        val payment = BigDecimal(arrayList[position].payment).setScale(2, RoundingMode.HALF_EVEN)
        holder.amount.text = "$$payment"
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.txtSubsName)
        var amount: TextView = itemView.findViewById(R.id.txtPrice)
    }
}
