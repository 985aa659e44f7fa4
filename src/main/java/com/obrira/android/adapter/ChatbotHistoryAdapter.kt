/*
 * Lists chatbot history entries, showing only each entry's timestamp reformatted for display. The
 * list passed in is the one read by binding and counting, so changes to it need a matching notify
 * call to appear.
 */
package com.obrira.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.model.ChatbotHistoryModel

import java.text.SimpleDateFormat

class ChatbotHistoryAdapter(ctx: Context, private var items: ArrayList<ChatbotHistoryModel>): RecyclerView.Adapter<ChatbotHistoryAdapter.MyViewHolder>() {

    private var originalList: List<ChatbotHistoryModel> = items
    private var coversationSearchList: List<ChatbotHistoryModel>? = null
    private val inflater: LayoutInflater = LayoutInflater.from(ctx)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = inflater.inflate(R.layout.row_item_chatbot_history, parent, false)
        val holder = MyViewHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = items[position]

        // The stored date is read as year-month-day, a literal T, then 24-hour time, and rewritten
        // as abbreviated month, day, year and a 12-hour time with an AM/PM marker; both formats
        // use the device's default locale.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val outputFormat = SimpleDateFormat("MMM dd,yyyy  hh:mm a")

        val inputDateStr = items[position].date

        holder.name.text = outputFormat.format(inputFormat.parse(inputDateStr))

    }

    override fun getItemCount(): Int {
        return items.size
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(com.zenrolia.mediktor.chatlib.R.id.name)

    }
}
