/*
 * Holds the views of one answer row, looked up once by id, for an adapter to fill.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * An answer that weighed in the result, with its mark.
 */
public class SessionSummaryProminentViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView tvname;
    public ImageView check;
    public View divider;

    public SessionSummaryProminentViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        tvname = itemView.findViewById(R.id.tv_description);
        // The mark is the view with id ivArrow and the divider is separatorView; findViewById
        // gives null for an id the inflated layout lacks.
        check = itemView.findViewById(R.id.ivArrow);
        divider = itemView.findViewById(R.id.separatorView);
    }
}
