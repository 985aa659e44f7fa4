package com.obrira.android.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.obrira.android.R
import com.obrira.android.activity.AllergyActivity
import com.obrira.android.model.AllergyData

/**
 * The patient's allergies; each row can be edited (through the allergy list) or deleted.
 */
class AllergyAdapter(val activity: AllergyActivity, val arrayList: ArrayList<AllergyData>) :
    RecyclerView.Adapter<AllergyAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_item_medications, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = arrayList[position]
        holder.txtName.text = model.name
        holder.txtDetail.visibility = View.GONE
        holder.txtEditPen.setOnClickListener {
            activity.presenter.callGlobalAllergyWS(model, 1)
        }
        holder.imgDelete.setOnClickListener {
            showDeleteDialog(holder.adapterPosition, model.id)
        }
    }

    private fun showDeleteDialog(position: Int, id: Int) {
        val dialog = MaterialDialog(activity)
            .title(text = activity.getString(R.string.allergies))
            .message(text = activity.getString(R.string.areYouSureToDelete))
            .positiveButton(text = activity.getString(R.string.confirm)) {
                it.dismiss()
                activity.presenter.callDeleteAllergyWS(id, position)
            }
            .negativeButton(text = activity.getString(R.string.cancel)) { it.dismiss() }
        dialog.show()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtEditPen: AppCompatImageView = itemView.findViewById(R.id.txtEditPen)
        val imgDelete: AppCompatImageView = itemView.findViewById(R.id.txtDelete)
        val txtName: AppCompatTextView = itemView.findViewById(R.id.txtTabletName)
        val txtDetail: AppCompatTextView = itemView.findViewById(R.id.txtTabletQuantity)
    }
}
