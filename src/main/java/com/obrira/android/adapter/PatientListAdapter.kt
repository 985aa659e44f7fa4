/*
 * Lists family members with their name, relation and photo, and lets the user open or remove each
 * one. Tapping a row asks the host BaseActivity's screen manager to open the member view for that
 * PatientModel. The remove icon opens a confirmation dialog, and its OK button passes the member
 * id and row position to the delete call on the FamilyActivity presenter. The adapter itself never
 * changes arrayList.
 */
package com.obrira.android.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.obrira.android.R
import com.obrira.android.activity.FamilyActivity
import com.obrira.android.activity.ViewMemberActivity
import com.obrira.android.base.BaseActivity
import com.obrira.android.base.GlideApp
import com.obrira.android.model.PatientModel

class PatientListAdapter(val context: Context, val arrayList: ArrayList<PatientModel>, val patientListFragment: FamilyActivity)
    : RecyclerView.Adapter<PatientListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_memberlist, parent, false)
        return ViewHolder(view)

    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val userData = arrayList[position]
        holder.txtRemove.setOnClickListener {
            // holder.adapterPosition is read at tap time, so it gives the row's current position,
            // not the position passed to this bind.
            showDeleteDialog(holder.adapterPosition, userData.id)
        }
        holder.txtMemberName.text = "${userData.firstName.toString().trim()} ${userData.lastName.toString().trim()}"
        holder.txtMemberRelation.text = userData.relationName.toString().trim()
        // Glide shows default_profile while the image loads and if profilePic fails to load. The
        // !! throws if the layout has no profile_image view.
        GlideApp
                .with(context)
                .load(userData.profilePic)
                .error(R.drawable.default_profile)
                .placeholder(R.drawable.default_profile)
                .into(holder.profile_image!!)

        // This cast throws ClassCastException unless the adapter was built with a BaseActivity
        // context.
        holder.rel_pList.setOnClickListener {
            (context as BaseActivity).screenManager.openViewMemberScreen(context, ViewMemberActivity::class.java, userData)
        }
    }

    /**
     * Show the dialog for confirming a delete operation
     */
    fun showDeleteDialog(position: Int, id: Int) {
        val dialog = MaterialDialog(context)
                .positiveButton(text = context.getString(R.string.ok))
                .negativeButton(text = context.getString(R.string.cancel))
                .title(text = context.getString(R.string.delete_pharmacy))
                .message(text = context.getString(R.string.family_delete))

        // The id is sent to the presenter as a String. If the presenter is null, the safe call
        // skips the delete after the dialog closes.
        dialog.positiveButton { myDialog ->
            myDialog.dismiss()
            // delete the item
            patientListFragment.presenter?.callDeletePatientWS(id.toString(), position)
        }
        dialog.negativeButton { it.dismiss() }
        dialog.show()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val profile_image: ImageView? = this.itemView.findViewById(R.id.profile_image)
        val txtMemberName: AppCompatTextView = itemView.findViewById(R.id.txtMemberName)
        val txtMemberRelation: AppCompatTextView = itemView.findViewById(R.id.txtMemberRelation)
        val txtRemove: AppCompatImageView = itemView.findViewById(R.id.txtRemove)
        val rel_pList: RelativeLayout = itemView.findViewById(R.id.rel_pList)
    }
}
