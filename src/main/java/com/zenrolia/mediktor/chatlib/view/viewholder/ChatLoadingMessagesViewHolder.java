/*
 * A view holder with no bindings of its own; it exposes its item view as rootView for the adapter
 * to use.
 */
package com.zenrolia.mediktor.chatlib.view.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row shown while older messages load.
 */
public class ChatLoadingMessagesViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    public ChatLoadingMessagesViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }
}
