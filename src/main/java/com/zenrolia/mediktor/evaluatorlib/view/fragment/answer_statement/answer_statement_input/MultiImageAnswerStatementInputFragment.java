/*
 * Reuses the whole multi-answer screen for MULTI_IMAGE statements. It changes only the row mode,
 * to pictures, and the list layout, to a grid.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;

/**
 * A question answered by ticking pictures, two a row.
 */
public class MultiImageAnswerStatementInputFragment extends MultiAnswerStatementInputFragment {

    @Override
    protected MultiAnswerListAdapter.Mode getListMode() {
        return MultiAnswerListAdapter.Mode.IMAGE;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        // With two spans, answers fill rows left to right. Five pictures therefore take three
        // rows, the last holding one.
        return new GridLayoutManager(getContext(), 2);
    }

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        return statement.getQuestionTypeEnum() == QuestionType.MULTI_IMAGE;
    }
}
