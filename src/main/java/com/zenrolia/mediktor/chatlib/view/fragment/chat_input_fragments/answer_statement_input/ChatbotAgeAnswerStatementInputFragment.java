/*
 * Gives the chat's number input a fixed height of 120 dp, converted to pixels with the app
 * context, so it does not depend on this fragment's own context.
 */
package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input;

import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.AgeAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

/**
 * The number input in the chat.
 */
public class ChatbotAgeAnswerStatementInputFragment extends AgeAnswerStatementInputFragment {

    @Override
    public int getFragmentNeededHeight() {
        return UIUtils.dpToPx(120, MediktorCoreApp.getInstance().getAppContext());
    }
}
