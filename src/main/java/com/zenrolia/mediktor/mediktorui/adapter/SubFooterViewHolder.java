/*
 * Holds the single text view of a footnote row for an adapter to fill.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A footnote row under a list.
 */
public class SubFooterViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView tvSubFooter;

    public SubFooterViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // It reads the id tvSubHeader, so a footer can reuse a subheader layout.
        tvSubFooter = itemView.findViewById(R.id.tvSubHeader);
    }
}
