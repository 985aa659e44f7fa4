/*
 * Shows a list of Intents as image rows in a RecyclerView, loading each Intent's data URI with
 * Glide and letting the user drop a row with its close icon. The adapter works on the list passed
 * to its constructor, so each removal changes that same list object for the caller too.
 */
package com.obrira.android.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obrira.android.R
import com.obrira.android.base.GlideApp
import java.util.ArrayList

class MedicalReportsImagesAdapter(val context: Context, val arrayList: ArrayList<Intent>) : RecyclerView.Adapter<MedicalReportsImagesAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_image_view_reports, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return  arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = arrayList[position]
        // The row image comes from the Intent's data URI. If the load fails, the default_profile
        // drawable is shown, and the same drawable is shown while loading.
        GlideApp.with(context).load(model.data)
                .error(R.drawable.default_profile) // Drawable resource
                .placeholder(R.drawable.default_profile)
                .into(holder.image)
        holder.close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Removes the Intent captured for this row, not an index, so the listener still
                // points at its own item after earlier rows shift. notifyDataSetChanged then
                // rebinds every row.
                arrayList.remove(model)
                notifyDataSetChanged()
            }
        })
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image = itemView.findViewById<ImageView>(R.id.image)
        val close = itemView.findViewById<ImageView>(R.id.close)
    }
}
