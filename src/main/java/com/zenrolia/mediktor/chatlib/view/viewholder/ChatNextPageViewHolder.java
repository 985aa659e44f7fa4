/*
 * A view holder with no bindings of its own; it exposes its item view as rootView for the adapter.
 */
package com.zenrolia.mediktor.chatlib.view.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row that leads to newer messages.
 */
public class ChatNextPageViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    public ChatNextPageViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }
}
