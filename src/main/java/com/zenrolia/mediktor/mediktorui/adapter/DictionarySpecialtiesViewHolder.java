/*
 * Caches the root view, the specialty image and the name text of one row, found by id once at
 * creation so that binding needs no lookups. The layout must contain ivSpecialty and
 * tvSpecialtyTitle.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A specialty row in the dictionary search: its image and name.
 */
public class DictionarySpecialtiesViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public ImageView ivimage;
    public TextView tvname;

    public DictionarySpecialtiesViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        ivimage = itemView.findViewById(R.id.ivSpecialty);
        tvname = itemView.findViewById(R.id.tvSpecialtyTitle);
    }
}
