package com.zenrolia.mediktor.chatlib.view.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row that leads to the previous consultation of the chat.
 */
public class ChatPreviousConsultationViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    public ChatPreviousConsultationViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }
}
