package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input;

import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;

/**
 * Symptoms to confirm in the chat: each mark is sent on its own as it changes.
 */
public class ChatbotMultiDynamicAnswerStatementInputFragment extends ChatbotMultiAnswerStatementInputFragment {

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        return statement.getQuestionTypeEnum() == QuestionType.SYMPTOM_VAL;
    }
}
