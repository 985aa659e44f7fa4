package com.zenrolia.mediktor.chatlib.view.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The invisible row under the newest message, as high as the input over it.
 */
public class ChatEmptyFooterViewHolder extends RecyclerView.ViewHolder {

    public View rootView;

    public ChatEmptyFooterViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }
}
