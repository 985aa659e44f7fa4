/*
 * Lists saved pharmacies by name and address, with row actions to show one on a map or to delete
 * it. Both actions cast context to PharmaciesActivity. The map action opens its map screen with
 * the pharmacy's name and coordinates. The delete action asks for confirmation first, then calls
 * the activity presenter's delete with the pharmacy id and row position.
 */
package com.obrira.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.obrira.android.R
import com.obrira.android.activity.PharmaciesActivity
import com.obrira.android.activity.PharmaciesMapActivity
import com.obrira.android.model.PharmacyData

class PharmaciesAdapter(
    val context: Context,
    private val pharmaciesArray: ArrayList<PharmacyData>
) : RecyclerView.Adapter<PharmaciesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_item_pharmacies, parent, false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return pharmaciesArray.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = pharmaciesArray[position]
        // The context must be a PharmaciesActivity, or this cast throws ClassCastException when
        // the view is tapped.
        holder.imgMap.setOnClickListener {
            (context as PharmaciesActivity).screenManager.openMapScreen(
                context, PharmaciesMapActivity::class.java, model.name,
                model.latitude, model.longitude
            )
        }
        holder.txtPhName.text = model.name
        holder.txtPhAddress.text = model.address
        holder.imgDelete.setOnClickListener {
            // adapterPosition is read at tap time, so the position matches where the row is now.
            showDeleteDialog(holder.adapterPosition, model.id)
        }
    }

    /**
     * Show the dialog for confirming a delete operation
     */
    fun showDeleteDialog(position: Int, id: Int) {
        val dialog = MaterialDialog(context)
            .title(text = context.getString(R.string.delete_pharmacy))
            .positiveButton(text = context.resources.getString(R.string.confirm))
            .negativeButton(text = context.resources.getString(R.string.cancel))
            .message(text = context.resources.getString(R.string.areYouSureToDelete))
        // Only the confirm button starts the delete, and the adapter leaves pharmaciesArray
        // unchanged.
        dialog.positiveButton {
            // delete the item
            it.dismiss()
            (context as PharmaciesActivity).presenter.callDeletePharmaciesWS(id, position)
        }
        dialog.negativeButton { it.dismiss() }
        dialog.show()
    }

    /**
     * Each field takes the view with the given id from row_item_pharmacies. Despite their img
     * names, the map and delete actions are AppCompatTextView views.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgMap: AppCompatTextView = itemView.findViewById(R.id.imgEditAllergy)
        val txtPhName: AppCompatTextView = itemView.findViewById(R.id.txt_type)
        val txtPhAddress: AppCompatTextView = itemView.findViewById(R.id.txtDateTime)
        val imgDelete: AppCompatTextView = itemView.findViewById(R.id.imgDeleteAllergy)
    }
}
