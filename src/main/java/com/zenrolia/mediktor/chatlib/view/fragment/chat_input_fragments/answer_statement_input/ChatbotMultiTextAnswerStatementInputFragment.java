/*
 * A chat-styled card for answering a statement with several choices, reusing the parent fragment's
 * list handling. After the parent sets up the view, it binds the footer and the two feedback
 * labels. Those labels are refreshed on first view creation and again after each adapter change
 * the parent reports. On Lollipop and later, a scroll listener is attached while the fragment is
 * resumed and detached on pause. It lifts the footer with an elevation until the list is scrolled
 * to its end, then flattens it.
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
import com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input.MultiTextAnswerStatementInputFragment;
import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.utils.UIUtils;

public class ChatbotMultiTextAnswerStatementInputFragment extends MultiTextAnswerStatementInputFragment implements IChatbotMultiInputFragment {

    protected RelativeLayout footer;
    protected TextView selectedMaxFeedback;
    protected TextView selectedMinFeedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_chatbot_card_multipregunta,container,false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups run after the parent's setup and must come before updateMaxMinSelected,
        // which writes to both feedback labels and would throw on a null field.
        selectedMaxFeedback = (TextView) view.findViewById(R.id.selected_max_feedback);
        selectedMinFeedback = (TextView) view.findViewById(R.id.selected_min_feedback);
        footer = (RelativeLayout) view.findViewById(R.id.chatbot_multipregunta_footer);
        llShowMoreOptions = (LinearLayout)view.findViewById(R.id.ll_statement_show_more);
        tvShowMoreOptions = (TextView)view.findViewById(R.id.tv_statement_show_more);
        updateMaxMinSelected();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener only calls setElevation, which needs API 21, so older devices never attach
        // it. The removal in onPause pairs with this add, so each resume adds it exactly once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            recyclerViewMultiRespuesta.addOnScrollListener(onScrollListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            recyclerViewMultiRespuesta.removeOnScrollListener(onScrollListener);
        }
    }

    @Override
    public void notifyAdapterChanges(final StatementResponseVO response) {
        super.notifyAdapterChanges(response);

        // Re-reads the selection count after the parent has applied the response, so the labels
        // match the new selection.
        updateMaxMinSelected();
    }

    @Override
    public void updateMaxMinSelected() {

        // Each label is shown only when its bound is above 1. For example, with 2 selected and a
        // max of 5, the max label shows with %SELNUM% replaced by 2 and %NUM_MAX% by 5. A null max
        // or a max of 1 hides that label.
        int count = getCountSelected();
        Integer max = statement.getMaxSelected();
        Integer min = statement.getMultiAnswerMinCount();

        if ((max != null) && (max.intValue() > 1)) {
            selectedMaxFeedback.setVisibility(View.VISIBLE);
            String value = Utils.replaceText(Utils.getText("tmk1056"), "%SELNUM%", String.valueOf(count));
            value = Utils.replaceText(value, "%NUM_MAX%", String.valueOf(max));
            selectedMaxFeedback.setText(value);
        } else {
            selectedMaxFeedback.setVisibility(View.GONE);
        }

        if ((min != null) && (min.intValue() > 1)) {
            selectedMinFeedback.setVisibility(View.VISIBLE);
            String value = Utils.replaceText(Utils.getText("tmk1057"), "%SELNUM%", String.valueOf(count));
            value = Utils.replaceText(value, "%NUM_MAX%", String.valueOf(min));
            selectedMinFeedback.setText(value);
        } else {
            selectedMinFeedback.setVisibility(View.GONE);
        }
    }


    @Override
    public int getFragmentNeededHeight() {

        // A fixed height of 300dp converted to pixels for the device density, no matter how many
        // options the list holds.
        int iTempHeight = UIUtils.dpToPx(300, MediktorCoreApp.getInstance().getAppContext());

        return iTempHeight;
    }



    protected RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            //simulate/hack the elevation of other views
            int totalScroll = recyclerView.computeVerticalScrollRange();
            int currentScroll = recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent();
            // End of list means offset plus visible extent has reached the total range. With a
            // range of 1200 and an extent of 300, an offset of 900 gives 1200 (end, elevation 0).
            // An offset of 500 gives 800, so the footer gets 30dp of elevation in pixels.
            boolean hasToTheEndOfList = currentScroll >= totalScroll  ;

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

                float newElevationValue = (hasToTheEndOfList ? 0.0f :
                        UIUtils.dpToPx(30, MediktorCoreApp.getInstance().getAppContext()));

                footer.setElevation(newElevationValue);
            }
        }
    };
}
