/*
 * Shows a numbered list of specialties that a text search can narrow, and reports a tapped row to
 * the OnItemClick listener. The filter always searches originalList and hands its result to
 * publishResults, which swaps it into items and redraws. onBindViewHolder and getItemCount read
 * only items. An empty query restores the full list.
 */
package com.obrira.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.activity.OnItemClick
import com.obrira.android.model.SpecialtiesModel

import java.util.ArrayList

class SpecialtiesAdapter(ctx: Context, private var items: ArrayList<SpecialtiesModel>, private var listener: OnItemClick) : RecyclerView.Adapter<SpecialtiesAdapter.MyViewHolder>(), Filterable {

    /**
     * Holds the result of the last filter run and is null until the first run.
     */
    private var SearchList: List<SpecialtiesModel>? = null
    private val inflater: LayoutInflater
    private val context: Context
    /**
     * originalList keeps the full list so every filter starts from all rows. items holds only
     * the rows currently shown.
     */
    private var originalList: List<SpecialtiesModel>? = items

    init {
        inflater = LayoutInflater.from(ctx)
        this.context = ctx
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.row_item_specialties, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Numbers restart at 1 in a filtered list, so the third match shows as "3. " followed by
        // its name.
        holder.name.text = (position + 1).toString() + ". " + items[position].name

        holder.card.setOnClickListener {
            listener.onClick(items[position])
        }
    }

    override fun getItemCount(): Int {
        return items.size

    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.name)
        var card: CardView = itemView.findViewById(R.id.card)
    }

    override fun getFilter(): Filter {

        return object : Filter() {
            /**
             * Matching is a case-insensitive substring test on name, so the query "card" keeps a
             * row named "Cardiology". Matching rows keep their order from originalList.
             */
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {

                val charString = charSequence.toString()

                if (charString.isEmpty()) {

                    SearchList = originalList


                } else {

                    val filteredList = ArrayList<SpecialtiesModel>()

                    for (i in originalList!!.indices) {
                        if (originalList!![i].name!!.toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(originalList!![i])
                        }
                    }

                    SearchList = filteredList

                }

                val filterResults = Filter.FilterResults()
                filterResults.values = SearchList

                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                // The cast holds because both branches of performFiltering store an ArrayList. The
                // empty-query branch passes originalList, which is the list first given to the
                // constructor.
                items = filterResults.values as ArrayList<SpecialtiesModel>
                notifyDataSetChanged()
            }
        }

    }
}
