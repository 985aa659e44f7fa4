package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input;

/**
 * A many-answer input shown in the chat: it says how high it needs to be and keeps its count of
 * selected answers against the limits in view.
 */
public interface IChatbotMultiInputFragment {

    int getFragmentNeededHeight();

    void updateMaxMinSelected();
}
