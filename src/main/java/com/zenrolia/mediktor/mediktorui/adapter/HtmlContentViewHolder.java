package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A block of html text at the head of a list.
 */
public class HtmlContentViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView tvSubHeader;

    public HtmlContentViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        tvSubHeader = itemView.findViewById(R.id.tvSubHeader);
    }
}
