/*
 * Builds the answer input for MULTI and SYMPTOM_VAL statements. onViewCreated finds the headings
 * and the continue button, then fills the list with a MultiAnswerListAdapter. The adapter's mode
 * comes from getListMode and the list's layout from getLayoutManager. Subclasses override only
 * those two hooks and canGetInputForStatement, so they share this wiring. The continue button's
 * enabled state follows the selected count through notifyAdapterChanges.
 */
package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.R;
import com.zenrolia.mediktor.lib.enums.QuestionType;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;

/**
 * A question with many answers (or symptoms to confirm), each marked yes or no under the two column headings; continue
 * sends them when their count is within the statement's limits. With a limit of one, choosing
 * yes sends at once.
 */
public class MultiAnswerStatementInputFragment extends GenericMultiAnswerStatementInputFragment {

    /**
     * These views may be null when the layout lacks them, so every use checks them first.
     */
    protected TextView textView3;
    protected TextView textView4;
    protected View btContinue;

    protected MultiAnswerListAdapter.Mode getListMode() {
        return MultiAnswerListAdapter.Mode.YES_NO;
    }

    @Override
    public boolean canGetInputForStatement(StatementVO statement) {
        return statement.getQuestionTypeEnum() == QuestionType.MULTI || statement.getQuestionTypeEnum() == QuestionType.SYMPTOM_VAL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_multi_answer_statement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        textView3 = view.findViewById(R.id.textView3);
        textView4 = view.findViewById(R.id.textView4);
        btContinue = view.findViewById(R.id.btContinue);
        // These are looked up only if they are still unset here. A view with that id that is not a
        // LinearLayout is kept as null rather than cast.
        if (llShowMoreOptions == null) {
            View more = view.findViewById(R.id.llShowMoreOptions);
            llShowMoreOptions = more instanceof LinearLayout ? (LinearLayout) more : null;
        }
        if (tvShowMoreOptions == null) {
            tvShowMoreOptions = view.findViewById(R.id.tvShowMoreOptions);
        }
        // The layout manager and adapter are set before the parent's onViewCreated runs.
        // newAdapterWasSet is called after it.
        recyclerViewMultiRespuesta = view.findViewById(R.id.rvMultiAnswer);
        recyclerViewMultiRespuesta.setLayoutManager(getLayoutManager());
        recyclerViewMultiRespuesta.setAdapter(new MultiAnswerListAdapter(this, getListMode()));
        if (btContinue != null) {
            btContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is checked on each tap. A passing answer sends the current
                    // statementResponses, and a failing one only shows the statement's error.
                    if (isStatementAnswerOk()) {
                        statementWasAnsweredWith(statementResponses);
                    } else {
                        showStatementError();
                    }
                }
            });
        }
        super.onViewCreated(view, savedInstanceState);
        newAdapterWasSet();
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public void updateLayout() {
        if (textView3 != null) {
            textView3.setText(Utils.getText("si"));
        }
        if (textView4 != null) {
            textView4.setText(Utils.getText("no"));
        }
    }

    @Override
    public void refreshLayout() {
        if (recyclerViewMultiRespuesta != null && recyclerViewMultiRespuesta.getAdapter() != null) {
            recyclerViewMultiRespuesta.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void notifyAdapterChanges(com.zenrolia.mediktor.lib.model.vo.StatementResponseVO changedStatementResponse) {
        super.notifyAdapterChanges(changedStatementResponse);
        if (btContinue != null) {
            // The button is enabled when at least one response is selected, or at any count when
            // no minimum is set. For example, with a minimum set and nothing chosen, it is
            // disabled.
            btContinue.setEnabled(getCurrentSelectedResponses() > 0 || getMinimumSelected() == null);
        }
    }

    @Override
    protected void hideControlsForMax1Selected() {
        if (btContinue != null) {
            btContinue.setVisibility(View.GONE);
        }
        if (textView4 != null) {
            textView4.setVisibility(View.GONE);
        }
    }
}
