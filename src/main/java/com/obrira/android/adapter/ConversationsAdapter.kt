/*
 * Shows conversations in a RecyclerView and narrows them with a case-insensitive substring match
 * on each row's title. getFilter builds a Filter whose performFiltering scans originalList, stores
 * the matches in searchResults and returns them. publishResults then swaps the matches into items
 * and redraws the whole list. Binding reads only items, so getItemCount and onBindViewHolder
 * reflect the last published filter.
 */
package com.obrira.android.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.model.ConversationsModel

import java.text.SimpleDateFormat

/**
 * Conversation list that can be filtered by title. items is what is shown; originalList keeps
 * the full set so each query starts from all rows.
 */
class ConversationsAdapter(ctx: Context, var items: ArrayList<ConversationsModel>) : RecyclerView.Adapter<ConversationsAdapter.MyViewHolder>(),
    Filterable {
    /**
     * Built once from the constructor context and reused for every row inflation.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(ctx)
    /**
     * Keeps the constructor list; publishResults only reassigns items, so this still
     * holds every row.
     */
    private var originalList: List<ConversationsModel> = items
    /**
     * Holds the last filter result; performFiltering writes it and publishResults reads it back.
     */
    private var searchResults: List<ConversationsModel>? = null

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): FilterResults {

                val charString = charSequence.toString()
                // An empty query restores every row. The cast in publishResults still holds
                // because originalList is the ArrayList passed to the constructor.
                if (charString.isEmpty()) {
                    searchResults = originalList
                } else {
                    val filteredList = ArrayList<ConversationsModel>()
                    for (row in originalList) {
                        // Both sides are lower-cased, so the query "Lab" matches the title "Blood
                        // lab results". A null title throws here.
                        if (row.title!!.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row)
                        }
                    }

                    searchResults = filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = searchResults
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                items = filterResults.values as ArrayList<ConversationsModel>
                Log.d("inside", searchResults!!.size.toString())
                notifyDataSetChanged()
            }
        }
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.txtUserName)
        var msg: TextView = itemView.findViewById(R.id.txtUserMsg)
        var time: TextView = itemView.findViewById(R.id.txtUserTime)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = inflater.inflate(R.layout.row_item_conversations, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val current = items[position]
        holder.name.text = items[position].messageFromName
        holder.msg.text = items[position].title

        // The stored date must begin with the year-month-day'T'hour:minute:second pattern, or
        // parse throws ParseException. DateFormat.parse may ignore trailing text such as
        // fractional seconds. The output uses a 12-hour clock, so hour 14 shows as 02 PM.
        val inLDate_Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val outLDate_FORMAT = SimpleDateFormat("MMM dd,yyyy  hh:mm a")

        val utc_date = inLDate_Format.parse(items[position].createdDate)

        val getTimeDate = outLDate_FORMAT.format(utc_date)
        holder.time.text = getTimeDate

    }

    override fun getItemCount(): Int {
        return items.size
    }
}
