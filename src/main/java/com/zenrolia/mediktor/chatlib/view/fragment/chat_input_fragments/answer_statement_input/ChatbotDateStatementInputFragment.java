/*
 * Gives the chat's date input a fixed height of 300 dp, converted to pixels with the app context
 * rather than the fragment's own.
 */
package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input;

import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.DateStatementInputFragment;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

/**
 * The date input in the chat.
 */
public class ChatbotDateStatementInputFragment extends DateStatementInputFragment {

    @Override
    public int getFragmentNeededHeight() {
        return UIUtils.dpToPx(300, MediktorCoreApp.getInstance().getAppContext());
    }
}
