/*
 * Holds the four views of one specialty row, found once by id, for an adapter to fill.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A specialty row: image, name, an arrow and a divider.
 */
public class SpecialtiesViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public ImageView ivimage;
    public TextView tvname;
    public ImageView arrow;
    public View divider;

    public SpecialtiesViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // The image, title, arrow and divider come from ids ivSpecialty, tvSpecialtyTitle, ivArrow
        // and separatorView; any id missing from the layout leaves its field null.
        ivimage = itemView.findViewById(R.id.ivSpecialty);
        tvname = itemView.findViewById(R.id.tvSpecialtyTitle);
        arrow = itemView.findViewById(R.id.ivArrow);
        divider = itemView.findViewById(R.id.separatorView);
    }
}
