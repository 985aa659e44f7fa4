/*
 * Lists the patient accounts a user can switch to, showing each member's name, relation and
 * profile picture. A tapped row is handed to the PatientListPresenter. onBindViewHolder fills the
 * row from arrayList and wires the click to presenter.callSwithUser with that patient's id. What
 * the switch does is left to the presenter.
 */
package com.obrira.android.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.obrira.android.R
import com.obrira.android.base.GlideApp
import com.obrira.android.model.PatientModel
import com.obrira.android.presenter.PatientListPresenter

import java.util.ArrayList

class SwitchAccountAdapter(val context: Context, val arrayList: ArrayList<PatientModel>, val presenter: PatientListPresenter) : RecyclerView.Adapter<SwitchAccountAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.row_item_switch_account, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val model = arrayList[position]

        // First and last names are trimmed separately and joined by one space.
        holder.txtMemberName.text = "${model.firstName.toString().trim()} ${model.lastName.toString().trim()}"

        // The relation text is set only when it is non-empty. Otherwise the view is cleared
        // so a recycled holder shows no relation text.
        if (model.relationName.toString() != "")
            holder.txtMemberRelation.text = model.relationName.toString().trim()
        else
            holder.txtMemberRelation.text = ""

        // Glide shows default_profile while the picture loads and again if loading fails, so a
        // recycled row does not keep showing the previous patient's picture.
        GlideApp.with(context)
                .load(model.profilePic)
                .error(R.drawable.default_profile)
                .placeholder(R.drawable.default_profile)
                .into(holder.profile_image)


        // The listener captures the model from this bind, so a tap passes the id of the patient
        // shown when the row was last bound.
        holder.rel_pList.setOnClickListener {
            presenter.callSwithUser(model.id)
        }

    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profile_image: ImageView = itemView.findViewById(R.id.profile_image)
        val txtMemberName: AppCompatTextView = itemView.findViewById(R.id.txtMemberName)
        val txtMemberRelation: AppCompatTextView = itemView.findViewById(R.id.txtMemberRelation)
        val rel_pList: RelativeLayout = itemView.findViewById(R.id.rel_pList)
    }
}
