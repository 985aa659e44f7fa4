/*
 * Asks whether the result helped, with yes and no buttons whose listeners are set once in the
 * constructor. Yes hides the row and calls sendPositiveFeedback, which sends a valuation through
 * ExternUserBO and shows a thank-you dialog. No hides the row and opens FeedbackActivity. Binding
 * only sets the three localized texts and leaves the row's visibility as the last tap left it.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserValuationVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.FeedbackActivity;

/**
 * "Did this help?": yes sends a top valuation of the session and thanks the user, no opens the
 * feedback screen; either answer hides the question.
 */
public class FeedbackSummaryBannerViewHolder extends RecyclerView.ViewHolder {

    protected SessionVO currentSession;
    protected TextView feedbackText;
    protected Button btnFeedbackYes;
    protected Button btnFeedbackNo;

    public FeedbackSummaryBannerViewHolder(View itemView) {
        super(itemView);
        feedbackText = itemView.findViewById(R.id.feedbackText);
        btnFeedbackYes = itemView.findViewById(R.id.btnFeedbackYes);
        btnFeedbackNo = itemView.findViewById(R.id.btnFeedbackNo);
        btnFeedbackYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the item view does not remove its row; the adapter's item count stays the
                // same.
                itemView.setVisibility(View.GONE);
                sendPositiveFeedback();
            }
        });
        btnFeedbackNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemView.setVisibility(View.GONE);
                // The activity is started from the application context with no extras.
                Intent intent = new Intent(MediktorApp.getInstance().getAppContext(), MediktorApp.getInstance().getExtendedClass(FeedbackActivity.class));
                MediktorApp.getInstance().getAppContext().startActivity(intent);
            }
        });
    }

    public void setAdapter(SessionVO session) {
        currentSession = session;
        refreshData();
    }

    public void refreshData() {
        feedbackText.setText(Utils.getText("feedback_question"));
        btnFeedbackYes.setText(Utils.getText("si"));
        btnFeedbackNo.setText(Utils.getText("no"));
    }

    protected void sendPositiveFeedback() {
        ExternUserValuationVO valuation = new ExternUserValuationVO();
        // The valuation carries only this fixed title and a rating of 5.0; no session data is set
        // on it here.
        valuation.setTitle("sessionValuation");
        valuation.setValuation(5.0);
        MediktorApp.getBO(ExternUserBO.class).doValuation(valuation);
        // The dialog is built on the application context from MediktorApp. Its one button has no
        // listener, so a tap just dismisses it.
        new AlertDialog.Builder(MediktorApp.getInstance().getAppContext())
                .setTitle(Utils.getText("feedback_thanks"))
                .setPositiveButton(Utils.getText("ok"), null)
                .show();
    }
}
