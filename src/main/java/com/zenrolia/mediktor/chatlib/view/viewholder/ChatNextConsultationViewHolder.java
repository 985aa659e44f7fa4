package com.zenrolia.mediktor.chatlib.view.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row that leads to the next consultation of the chat.
 */
public class ChatNextConsultationViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    public ChatNextConsultationViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }
}
