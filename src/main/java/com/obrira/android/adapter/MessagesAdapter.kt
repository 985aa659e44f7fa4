/*
 * Shows messages with the sender name, text and a reformatted creation time, and supports text
 * search through Filterable. Only the row at position 0 can show a reply button, and only when the
 * message did not come from the current user (pref.id) and isReply is true. Tapping reply starts
 * SendMessageActivity with the thread's id, sender, title and flags. Each filter pass builds its
 * result from originalList, and publishResults swaps that result into items, which all binding and
 * counting read.
 */
package com.obrira.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obrira.android.R
import com.obrira.android.activity.SendMessageActivity
import com.obrira.android.model.MessagesModel
import com.obrira.android.utils.PreferenceHelper
import java.text.SimpleDateFormat

/**
 * items is the list on screen and is replaced by each filter result. originalList
 * keeps the list given to the constructor.
 */
class MessagesAdapter(ctx: Context, private var items: ArrayList<MessagesModel>, private val pref: PreferenceHelper) : RecyclerView.Adapter<MessagesAdapter.MyViewHolder>(), Filterable {
    private val inflater: LayoutInflater
    private val context: Context
    /**
     * Holds the output of the latest filter pass. It is either originalList itself or a new
     * filtered ArrayList.
     */
    private var searchResults: List<MessagesModel>? = null
    private var originalList: List<MessagesModel>? = items

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.row_item_messages, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = items[position].messageFromName
        holder.msg.text = items[position].message
        // Converts createdDate from a 24-hour "yyyy-MM-dd'T'HH:mm:ss" string into a month name,
        // day, year and 12-hour time with an AM/PM marker, using the default locale. A createdDate
        // that does not match the first pattern makes parse throw.
        val df1 =  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val df2 = SimpleDateFormat("MMM dd,yyyy  hh:mm a")
        val dateTime = df2.format(df1.parse(items[position].createdDate))
        holder.time.text = dateTime

        // Rows other than the first never show the reply button. The else branch hides it
        // explicitly because recycled views may still carry VISIBLE from an earlier bind.
        if (position == 0) {
            if (items[position].messageFrom != null && items[position].messageFrom == pref!!.id) {
                holder.reply_btn.visibility = View.GONE
            } else {
                // isReply must be non-null whenever the first message is not from the current
                // user.
                if (items[position].isReply!!) {
                    holder.reply_btn.visibility = View.VISIBLE
                } else {
                    holder.reply_btn.visibility = View.GONE
                }
            }
        } else {
            holder.reply_btn.visibility = View.GONE
        }
        // The listener captures the bind-time position and indexes whatever items holds when the
        // click happens.
        holder.reply_btn.setOnClickListener {
            val intent = Intent(context, SendMessageActivity::class.java)
            intent.putExtra("parentId", items[position].id)
            intent.putExtra("messageTo", items[position].messageFrom)
            intent.putExtra("title", items[position].title)
            intent.putExtra("isReply", items[position].isReply)
            intent.putExtra("isThreadClose", items[position].isThreadClose)
            context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var reply_btn: Button = itemView.findViewById<View>(R.id.reply_btn) as Button
        var name: TextView = itemView.findViewById<View>(R.id.txtUserName) as TextView
        var msg: TextView = itemView.findViewById<View>(R.id.txtUserMsg) as TextView
        var time: TextView = itemView.findViewById<View>(R.id.txtUserTime) as TextView

    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun performFiltering(charSequence: CharSequence): FilterResults {
                val charString = charSequence.toString()
                // An empty query restores the full original list instead of building a copy.
                if (charString.length == 0) {
                    searchResults = originalList
                } else {
                    val filteredList = ArrayList<MessagesModel>()

                    // originalList and each row's message must be non-null once a non-empty query
                    // is filtered.
                    for (row in originalList!!) {

                        // case-insensitive match of the query against the message text
                        if (row.message!!.toLowerCase().contains(charString.toLowerCase())) {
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
                // The cast holds for both branches: an empty query returns originalList, which is
                // the ArrayList given to the constructor, and any other query returns a new
                // ArrayList.
                items = filterResults.values as ArrayList<MessagesModel>
                notifyDataSetChanged()
            }
        }
    }


    /**
     * Runs after the property initializers above, which is why inflater and context can be
     * non-null vals without initial values.
     */
    init {
        inflater = LayoutInflater.from(ctx)
        this.context = ctx
    }
}
