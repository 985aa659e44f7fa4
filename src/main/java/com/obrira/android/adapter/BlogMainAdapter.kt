package com.obrira.android.adapter

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obrira.android.activity.ViewBlogActivity
import com.obrira.android.model.BlogListData

/**
 * A horizontal strip of blog posts, each its picture over its title; a tap opens the post.
 */
class BlogMainAdapter(val context: Context, val data: ArrayList<BlogListData>) :
    RecyclerView.Adapter<BlogMainAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val density = parent.resources.displayMetrics.density
        val width = (160 * density).toInt()
        val row = LinearLayout(parent.context)
        row.orientation = LinearLayout.VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        val pad = (4 * density).toInt()
        row.setPadding(pad, pad, pad, pad)
        val image = ImageView(parent.context)
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        row.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (100 * density).toInt()))
        val title = TextView(parent.context)
        title.maxLines = 2
        row.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return ViewHolder(row, image, title)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.title.text = item.title
        Glide.with(context).load(item.image).into(holder.image)
        holder.itemView.setOnClickListener {
            context.startActivity(Intent(context, ViewBlogActivity::class.java).putExtra("url", item.url))
        }
    }

    inner class ViewHolder(row: LinearLayout, val image: ImageView, val title: TextView) : RecyclerView.ViewHolder(row)
}
