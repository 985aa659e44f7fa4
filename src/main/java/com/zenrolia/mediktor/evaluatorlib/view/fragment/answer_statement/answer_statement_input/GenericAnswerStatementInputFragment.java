package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import android.os.Bundle;
import android.view.View;

import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.GenericAnswerStatementInputManagerFragment;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

/**
 * An input for one kind of statement: it says which statements it can take, shows the one it is
 * given (with any earlier answer) and hands its answer to the manager that shows it.
 */
public class GenericAnswerStatementInputFragment extends GenericFragment {

    protected StatementVO statement;

    public GenericAnswerStatementInputFragment() {
        super();
    }

    public boolean canGetInputForStatement(StatementVO statement) {
        return false;
    }

    /**
     * The statement to take, and the answer it already has (or null).
     */
    public void setStatement(StatementVO statement, StatementResponseVO previousResponse) {
        this.statement = statement;
        if (previousResponse != null && previousResponse.getResponse() != null
                && !StatementResponseEnum.UNK.equivalent(previousResponse.getResponse())) {
            initData(previousResponse);
        } else {
            initData();
        }
    }

    public void initData() {
    }

    public void initData(StatementResponseVO statementResponse) {
        initData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout();
        updateLayout();
    }

    /** Fills the views from the statement. */
    public void refreshLayout() {
    }

    /** Adjusts texts and looks of the views. */
    public void updateLayout() {
    }

    /**
     * The statement came again, changed: it is taken and shown anew.
     */
    public void updateWithStatement(StatementVO statement) {
        this.statement = statement;
        initData();
        if (getView() != null) {
            refreshLayout();
        }
    }

    public boolean isStatementAnswerOk() {
        return true;
    }

    public boolean shouldHideKeyboard() {
        return true;
    }

    public void requestFocus() {
        View view = getView();
        if (view != null) {
            view.requestFocus();
        }
    }

    public int getFragmentNeededHeight() {
        View view = getView();
        return view != null ? view.getHeight() : 0;
    }

    protected void statementWasAnsweredWith(StatementResponseVO statementResponse) {
        if (shouldHideKeyboard() && getView() != null) {
            UIUtils.hideKeyboard(getView());
        }
        if (getParentFragment() instanceof GenericAnswerStatementInputManagerFragment) {
            ((GenericAnswerStatementInputManagerFragment) getParentFragment()).inputWasAnswered(this, statementResponse);
        }
    }

    /**
     * A many-answer statement is answered with the answers to its inner statements.
     */
    protected void statementWasAnsweredWith(StatementResponseVL statementResponses) {
        statement.setInnerStatementList(statementResponses);
        statementWasAnsweredWith(new StatementResponseVO(statement, StatementResponseEnum.YES));
    }
}
