/*
 * Lists medications with their name and dosage and offers edit and delete actions on each row.
 * Edit passes the row's model to showAddNewMedicationDialog on the hosting MedicationActivity.
 * Delete opens a confirmation dialog, and only a confirm click calls the presenter's
 * callDeleteMedicationWS with the model id and row position. The context is cast to
 * MedicationActivity at click time, so the adapter must be created with that activity as its
 * context or those clicks throw ClassCastException.
 */
package com.obrira.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.obrira.android.R
import com.obrira.android.activity.MedicationActivity
import com.obrira.android.model.MedicationModel

class MedicationAdapter (val context: Context, val arrayList: ArrayList<MedicationModel>) : RecyclerView.Adapter<MedicationAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MedicationAdapter.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_item_medications, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return  arrayList.size
    }

    override fun onBindViewHolder(holder: MedicationAdapter.ViewHolder, position: Int) {
        val model = arrayList[position]
        holder.txtName.text= model.medicationName.toString().trim()
        holder.txtDosage.text= model.dosage.toString().trim()

        // holder.adapterPosition is read when the icon is clicked, not when the row is bound, so
        // it reflects rows inserted or removed since binding.
        holder.imgDelete.setOnClickListener {
            showDeleteDialog(holder.adapterPosition,model.id)
        }
        holder.txtEditPen.setOnClickListener {
            (context as MedicationActivity).showAddNewMedicationDialog(model)
        }
    }

    /**
     * Builds a confirm/cancel dialog for one row and shows it. position and id are passed
     * unchanged to the presenter, which receives both the server id and the list slot.
     */
    fun showDeleteDialog(position: Int, id: Int) {

        val dialog= MaterialDialog(context).positiveButton(text = context.resources.getString(R.string.confirm)).negativeButton(text = context.resources.getString(R.string.cancel))
                .title(text = context.getString(R.string.delete_pharmacy)).message(text = context.resources.getString(R.string.areYouSureToDelete))
        // This adapter's list is not changed here. The row stays until something else updates
        // arrayList and notifies the adapter.
        dialog.positiveButton(click = {


            it.dismiss()
            (context as MedicationActivity).presenter.callDeleteMedicationWS(id, position)
        })
        dialog.negativeButton(click = {
            it.dismiss()
        })

        dialog.show()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtEditPen = itemView.findViewById<AppCompatImageView>(R.id.txtEditPen)
        val imgDelete = itemView.findViewById<AppCompatImageView>(R.id.txtDelete)
        val txtName = itemView.findViewById<AppCompatTextView>(R.id.txtTabletName)
        val txtDosage = itemView.findViewById<AppCompatTextView>(R.id.txtTabletQuantity)

    }
}
