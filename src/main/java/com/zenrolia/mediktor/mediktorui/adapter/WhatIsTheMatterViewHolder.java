/*
 * Holds the message and picture of a placeholder row, and fills them from either a ready string or
 * a string resource.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * The row shown in place of an empty list: a message and its picture.
 */
public class WhatIsTheMatterViewHolder extends RecyclerView.ViewHolder {

    public View rootView;
    public TextView tvMessage;
    public ImageView ivImage;

    public WhatIsTheMatterViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        tvMessage = itemView.findViewById(R.id.tv_description);
        ivImage = itemView.findViewById(R.id.ivArrow);
    }

    public void setItem(String message, int drawableRes) {
        tvMessage.setText(message);
        ivImage.setImageResource(drawableRes);
    }

    /**
     * Resolves the string resource through the item view's context, then reuses the String
     * overload, so both paths set the same two views.
     */
    public void setItem(int messageRes, int drawableRes) {
        setItem(itemView.getContext().getString(messageRes), drawableRes);
    }
}
