/*
 * Multi-answer card for the chat that adds a footer and two counters comparing the selected
 * answers with the statement's maximum and minimum. The counters are refreshed when the view is
 * created and after every adapter change. While the fragment is resumed on API 21 or later, a
 * scroll listener on the answer list raises the footer with 30 dp elevation unless the list is
 * scrolled to its end. The listener is added in onResume and removed in onPause under the same
 * version check.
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
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

public class ChatbotMultiAnswerStatementInputFragment extends MultiAnswerStatementInputFragment implements IChatbotMultiInputFragment {

    protected TextView selectedMaxFeedback;
    protected TextView selectedMinFeedback;
    protected RelativeLayout footer;

    protected RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {

            // Despite the names, both values are scroll pixels: the list is at the bottom when
            // offset plus visible extent reaches the full range. Example: range 1000, offset 700,
            // extent 300 gives 1000, which is the bottom, so elevation is 0; offset 500 gives 800,
            // so the footer gets 30 dp.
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
        super.onCreateView(inflater, container, savedInstanceState);
        // The superclass view is created and then discarded; this chatbot layout is returned
        // instead.
        return inflater.inflate(R.layout.layout_chatbot_card_multipregunta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        selectedMaxFeedback = (TextView) view.findViewById(R.id.selected_max_feedback);
        selectedMinFeedback = (TextView) view.findViewById(R.id.selected_min_feedback);
        footer = (RelativeLayout) view.findViewById(R.id.chatbot_multipregunta_footer);
        tvShowMoreOptions = (TextView) view.findViewById(R.id.tv_statement_show_more);
        llShowMoreOptions = (LinearLayout) view.findViewById(R.id.ll_statement_show_more);
        // statement is read without a null check inside, so it must be set before the view is
        // created.
        updateMaxMinSelected();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // setElevation needs API 21, so the listener is added only there; onPause removes it
            // under the same check.
            recyclerViewMultiRespuesta.addOnScrollListener(onScrollListener);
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
        // Counters are refreshed after each selection change.
        updateMaxMinSelected();
    }

    @Override
    public void updateMaxMinSelected(){

        int countSelected = getCountSelected();
        // Each counter appears only when its limit is above 1; a null or 1 hides it. Both texts
        // fill %SELNUM% with the current count and %NUM_MAX% with the limit, so the minimum text
        // also uses %NUM_MAX%. Example: 2 selected with a maximum of 4 puts "2" and "4" into the
        // maximum text.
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
