/*
 * Holds the root view and the title text of a dictionary heading row. Both are looked up once when
 * the holder is made, so binding only has to set the text.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A letter heading in the disease dictionary.
 */
public class DictionaryHeaderViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView tvSubHeader;

    public DictionaryHeaderViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        tvSubHeader = itemView.findViewById(R.id.tvSubHeader);
    }
}
