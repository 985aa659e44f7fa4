/*
 * Caches the views of one search result row so an adapter can fill them without repeated lookups;
 * the holder sets no text or listeners itself.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A search result: the word matched and the statement it belongs to.
 */
public class SearchViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView tvWord;
    public TextView tvStatement;
    public ImageView ivCancel;
    public ImageView iv_search_check;
    public View rl_search_item;

    public SearchViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        // Field names and layout ids differ: the matched word goes in tvNickname, the statement in
        // tv_description, and the check mark in ivArrow.
        tvWord = itemView.findViewById(R.id.tvNickname);
        tvStatement = itemView.findViewById(R.id.tv_description);
        ivCancel = itemView.findViewById(R.id.ivClearFilter);
        iv_search_check = itemView.findViewById(R.id.ivArrow);
        rl_search_item = itemView.findViewById(R.id.rl_main);
    }
}
