/*
 * A vertical RecyclerView with a reversed layout manager, so adapter position 0 sits at the bottom
 * and the list grows upward.
 */
package com.zenrolia.mediktor.chatlib.view.fragment;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of a chat's messages, newest at the bottom (position 0).
 */
public class ChatListView extends RecyclerView {

    public ChatListView(Context context) {
        // Delegates, so both constructors install the reversed layout manager.
        this(context, null);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
    }
}
