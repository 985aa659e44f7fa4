package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A heading row, with a separator line under it where the layout has one.
 */
public class SubHeaderViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView tvSubHeader;
    public View vSeparator;

    public SubHeaderViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        tvSubHeader = itemView.findViewById(R.id.tvSubHeader);
        vSeparator = itemView.findViewById(R.id.separatorView);
    }
}
