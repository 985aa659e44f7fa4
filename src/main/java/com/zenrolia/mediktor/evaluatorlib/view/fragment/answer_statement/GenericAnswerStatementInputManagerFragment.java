package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement;

import androidx.fragment.app.FragmentTransaction;

import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.GenericAnswerStatementInputFragment;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.GenericMultiAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.util.Collections;
import java.util.List;

import quatavel.controller.RFMessage;

/**
 * Shows, for the statement being answered, the first accepted input fragment that can take it,
 * and hears the answer it gives.
 */
public class GenericAnswerStatementInputManagerFragment extends GenericFragment {

    protected StatementResponseVO currentStatementResponse;
    public GenericAnswerStatementInputFragment inputFragment;

    /**
     * The statement to answer (with any answer it already has). The same statement again updates
     * the input shown; another one shows a new input.
     */
    public void setCurrentStatementResponse(StatementResponseVO statementResponse) {
        boolean sameStatement = inputFragment != null && currentStatementResponse != null && statementResponse != null
                && currentStatementResponse.getStatement() != null && statementResponse.getStatement() != null
                && currentStatementResponse.getStatement().getStatementId() != null
                && currentStatementResponse.getStatement().getStatementId().equals(statementResponse.getStatement().getStatementId());
        this.currentStatementResponse = statementResponse;
        if (sameStatement) {
            statementMustBeUpdatedWith(statementResponse.getStatement());
        } else {
            statementFragmentHasChanged();
        }
    }

    public StatementResponseVO getCurrentStatementResponse() {
        return currentStatementResponse;
    }

    protected List<Class<? extends GenericAnswerStatementInputFragment>> acceptedInputFragments() {
        return Collections.emptyList();
    }

    /** The view that holds the input fragment. */
    protected int getInputFragmentContainer() {
        return 0;
    }

    protected void showNewInputForStatement() {
        showNewInputForStatement(android.R.anim.fade_in);
    }

    /**
     * Replaces the input shown by the first accepted one (or its registered extension) that can
     * take the statement, entering with the given animation (0 for none).
     */
    protected void showNewInputForStatement(int enterAnimation) {
        if (currentStatementResponse == null || currentStatementResponse.getStatement() == null || !isAdded()) {
            return;
        }
        StatementVO statement = currentStatementResponse.getStatement();
        for (Class<? extends GenericAnswerStatementInputFragment> inputClass : acceptedInputFragments()) {
            GenericAnswerStatementInputFragment candidate = MediktorApp.getInstance().getNewInstance(inputClass);
            if (candidate != null && candidate.canGetInputForStatement(statement)) {
                candidate.setStatement(statement, currentStatementResponse);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (enterAnimation != 0) {
                    transaction.setCustomAnimations(enterAnimation, 0);
                }
                transaction.replace(getInputFragmentContainer(), candidate).commitNow();
                inputFragment = candidate;
                return;
            }
        }
    }

    protected void updateInputForStatement(StatementVO statement) {
        if (inputFragment != null) {
            inputFragment.updateWithStatement(statement);
        } else {
            showNewInputForStatement();
        }
    }

    /** A new statement came to answer. */
    protected void statementFragmentHasChanged() {
    }

    /** The statement being answered came again, changed. */
    protected void statementMustBeUpdatedWith(StatementVO statement) {
        updateInputForStatement(statement);
    }

    /** The input gave its answer. */
    protected void statementWasAnswered(StatementResponseVO statementResponse) {
    }

    /**
     * Called by the input fragment shown here with its answer.
     */
    public void inputWasAnswered(GenericAnswerStatementInputFragment input, StatementResponseVO statementResponse) {
        if (input == inputFragment) {
            statementWasAnswered(statementResponse);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        RFMessage.addSubscriberForClass(GenericMultiAnswerStatementInputFragment.SelectedAnswersNotification.class, this);
    }
}
