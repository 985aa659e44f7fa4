/*
 * Chat adapter for chatbot conversations that loads 75 stored messages per page and never shows
 * the previous or next consultation cells.
 */
package com.zenrolia.mediktor.chatlib.view.adapter;

import com.zenrolia.mediktor.chatlib.view.fragment.ChatFragment;

/**
 * Adapter for the chatbot chat messages
 */
public class ChatbotChatMessageListAdapter extends ChatMessageListAdapter {

    /**
     * Standard constructor
     */
    public ChatbotChatMessageListAdapter(ChatFragment fragment) {
        super(fragment);

        // Replaces the base page size of 30 that previousPage and initPage use when querying
        // stored messages.
        msgCount = 75;
    }

    @Override
    public boolean hasNextConsult() {
        return false;
    }

    @Override
    public boolean hasPreviousConsult() {
        return false;
    }
}
