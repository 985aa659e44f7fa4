/*
 * Shows a list of choices as tappable cards and keeps the selected ones, by id, in
 * selectedChoiceList. Binding colours each card by looking up its id in that list, and a tap
 * toggles the id in the same list, redraws every row and passes the list to the presenter. The
 * adapter changes the list it was given in place, so the caller sees every change.
 */
package com.obrira.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.model.MyChoiceModel
import com.obrira.android.model.MyChoiceSelectedModel
import com.obrira.android.presenter.MyChoicePresenter

class MyChoiceAdapter(ctx: Context, private var choiceList: ArrayList<MyChoiceModel>, private var selectedChoiceList: ArrayList<MyChoiceSelectedModel>,
                      private var presenter: MyChoicePresenter) : RecyclerView.Adapter<MyChoiceAdapter.MyViewHolder>() {

    private val context: Context = ctx
    private val inflater: LayoutInflater = LayoutInflater.from(ctx)
    private var originalList: List<MyChoiceModel> = emptyList()

    init {
        originalList = choiceList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // LayoutInflater's object for inflating layout
        // Inflate the layout, Views will be initialized
        val view = inflater.inflate(R.layout.row_choice_item, parent, false)
        return MyViewHolder(view)
    }


    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.name.text = choiceList[position].diseaseName

        // The unselected background is set first because a recycled holder keeps the previous
        // row's look. The loop then switches it to selected if any selected entry has this row's
        // id.
        holder.shape.background = context.resources.getDrawable(R.drawable.my_choice_item_unselected)
        for (model in selectedChoiceList) {
            if (model.id == choiceList[position].id) {
                holder.shape.background = context.resources.getDrawable(R.drawable.my_choice_item_selected)
            }
        }

        holder.card.setOnClickListener {
            // Toggle by id: on a match the loop leaves model as the existing entry and f false,
            // otherwise model is a new entry and f is true. With selected ids [3, 7], tapping 7
            // gives [3] and tapping 5 gives [3, 7, 5]. An empty list skips the loop, so the id is
            // added.
            var model = MyChoiceSelectedModel(choiceList[position].id)
            var f = true
            for (m in selectedChoiceList) {
                model = m
                if (choiceList[position].id == m.id) {
                    f = false
                    break
                } else
                    model = MyChoiceSelectedModel(choiceList[position].id)
            }
            // A row whose id is 0 is neither added nor removed, but the presenter is still called
            // below.
            if (model.id != 0) {
                if (!f)
                {
                    holder.shape.background = context.resources.getDrawable(R.drawable.my_choice_item_unselected)
                    selectedChoiceList.remove(model)
                    // Rebinding every row makes each card's background match the updated list.
                    notifyDataSetChanged()
                } else {
                    holder.shape.background = context.resources.getDrawable(R.drawable.my_choice_item_selected)
                    selectedChoiceList.add(model)
                    notifyDataSetChanged()
                }
            }
            presenter.callUpdateMyChoiceList(selectedChoiceList)
        }
    }


    override fun getItemCount(): Int {
        return choiceList.size
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView = itemView.findViewById(R.id.txt)
        var shape: LinearLayout = itemView.findViewById(R.id.shape)
        var card: CardView = itemView.findViewById(R.id.card)
    }

}
