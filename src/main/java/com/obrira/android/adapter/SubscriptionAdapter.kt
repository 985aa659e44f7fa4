/*
 * Lists subscription plans with a name and a price, and opens PaymentActivity for the tapped plan.
 * Each bind formats the plan's payment as a dollar amount. It also sets a click listener that
 * passes the plan's id under the "id" extra.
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
import com.obrira.android.activity.PaymentActivity
import com.obrira.android.model.SubscriptionModel

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

class SubscriptionAdapter(ctx: Context, private var items: ArrayList<SubscriptionModel>) : RecyclerView.Adapter<SubscriptionAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater
    private val context: Context
    private var originalList: List<SubscriptionModel> = items

    init {
        inflater = LayoutInflater.from(ctx)
        this.context = ctx
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.row_item_subscription, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = items[position].name
        // Rounds to two decimals with half-even rounding, so 9.5 shows as 9.50 and 2.125 as 2.12.
        val payment = BigDecimal(items[position].payment).setScale(2, RoundingMode.HALF_EVEN)
        // The first $ is literal text and $payment is a template, giving for example "$9.50".
        holder.amount.text = "$$payment"
        holder.card.setOnClickListener {
            // The activity is started from the Context passed to the constructor, not from the
            // row's view.
            val i = Intent(context, PaymentActivity::class.java)
            i.putExtra("id", items[position].id)
            context.startActivity(i)
        }
    }

    override fun getItemCount(): Int {
        return items.size

    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.txtSubsName)
        var amount: TextView = itemView.findViewById(R.id.txtPrice)
        var card: CardView = itemView.findViewById(R.id.card)
    }

}
