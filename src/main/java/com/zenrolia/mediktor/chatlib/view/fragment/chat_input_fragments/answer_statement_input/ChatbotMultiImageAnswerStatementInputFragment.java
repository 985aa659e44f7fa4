/*
 * Multi-image answer card for the chat, with the same footer, scroll elevation and selected-count
 * counters as the multi-answer card. It inflates its own layout without the superclass view and
 * rebinds the show-more views and counters after the superclass setup. It refreshes the counters
 * on creation and after each adapter change. On every resume where the statement allows at most
 * one selection, all responses are passed to imageUnClicked.
 */
package com.zenrolia.mediktor.chatlib.view.fragment.chat_input_fragments.answer_statement_input;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.chatlib.R;
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiImageAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

public class ChatbotMultiImageAnswerStatementInputFragment extends MultiImageAnswerStatementInputFragment implements IChatbotMultiInputFragment {

    protected TextView selectedMaxFeedback;
    protected TextView selectedMinFeedback;
    protected RelativeLayout footer;

    protected RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {

            // These values are scroll pixels, not item counts: the list is at the bottom when
            // offset plus extent reaches the range. For a range of 1000, 600 + 400 gives elevation
            // 0, while 300 + 400 gives 30 dp.
            int totalItemCount = rv.computeVerticalScrollRange();
            int lastVisibleItemPosition = rv.computeVerticalScrollOffset() + rv.computeVerticalScrollExtent();
            boolean isBottom =  (lastVisibleItemPosition >= totalItemCount);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                footer.setElevation(isBottom ? 0 : UIUtils.dpToPx(30, MediktorCoreApp.getInstance().getAppContext()));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Super is not called, so only this layout is inflated.
        return inflater.inflate(R.layout.layout_chatbot_multi_picture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        selectedMaxFeedback = (TextView) view.findViewById(R.id.selected_max_feedback);
        selectedMinFeedback = (TextView) view.findViewById(R.id.selected_min_feedback);
        footer = (RelativeLayout) view.findViewById(R.id.chatbot_multipregunta_footer);
        llShowMoreOptions = (LinearLayout) view.findViewById(R.id.ll_statement_show_more);
        tvShowMoreOptions = (TextView) view.findViewById(R.id.tv_statement_show_more);
        // Needs statement already set, since it is dereferenced inside without a null check.
        updateMaxMinSelected();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Added only on API 21 or later, matching the removal in onPause and the setElevation
        // requirement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            recyclerViewMultiRespuesta.addOnScrollListener(onScrollListener);
        }
        // The null checks guard the unboxing; when maxSelected is exactly 1, each response in
        // statementResponses goes through imageUnClicked on every resume.
        if (statement != null && statement.getMaxSelected() != null && statement.getMaxSelected() == 1){
            for(StatementResponseVO response : statementResponses) {
                imageUnClicked(response);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            recyclerViewMultiRespuesta.removeOnScrollListener(onScrollListener);
        }
    }

    @Override
    public void notifyAdapterChanges(StatementResponseVO changedChild){
        super.notifyAdapterChanges(changedChild);
        // Keeps the counters in step with each selection change.
        updateMaxMinSelected();
    }

    @Override
    public void updateMaxMinSelected(){

        int countSelected = getCountSelected();
        // A limit of null or 1 hides its counter. The minimum text also fills %NUM_MAX%, using
        // minSelected; for 3 selected and a minimum of 2, the placeholders become "3" and "2".
        Integer maxSelected = statement.getMaxSelected();
        Integer minSelected = statement.getMultiAnswerMinCount();
        if (maxSelected != null && maxSelected > 1){
            selectedMaxFeedback.setVisibility(View.VISIBLE);
            String maxText = Utils.getText("tmk1056");
            maxText = Utils.replaceText(maxText, "%SELNUM%", String.valueOf(countSelected));
            maxText = Utils.replaceText(maxText, "%NUM_MAX%", String.valueOf(maxSelected));
            selectedMaxFeedback.setText(maxText);
        } else {
            selectedMaxFeedback.setVisibility(View.GONE);
        }

        if (minSelected != null && minSelected > 1){
            selectedMinFeedback.setVisibility(View.VISIBLE);
            String minText = Utils.getText("tmk1057");
            minText = Utils.replaceText(minText, "%SELNUM%", String.valueOf(countSelected));
            minText = Utils.replaceText(minText, "%NUM_MAX%", String.valueOf(minSelected));
            selectedMinFeedback.setText(minText);
        } else {
            selectedMinFeedback.setVisibility(View.GONE);
        }
    }

    @Override
    public int getFragmentNeededHeight() {
        // Fixed 300 dp in pixels, regardless of content.
        return UIUtils.dpToPx(300, MediktorCoreApp.getInstance().getAppContext());
    }
}
