/*
 * Reuses the multi-answer screen for MULTI_TEXT statements, changing only the row mode. It keeps
 * the parent's single-column list.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;

/**
 * A question answered by ticking the texts that apply.
 */
public class MultiTextAnswerStatementInputFragment extends MultiAnswerStatementInputFragment {

    @Override
    protected MultiAnswerListAdapter.Mode getListMode() {
        return MultiAnswerListAdapter.Mode.CHECK;
    }

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        return statement.getQuestionTypeEnum() == QuestionType.MULTI_TEXT;
    }
}
