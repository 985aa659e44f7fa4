/*
 * Shows the session's possible conditions in a nested list, with a link that toggles between the
 * summary list and the complete conclusion list. The toggle flag belongs to the holder, not the
 * session. setAdapter and the link's listener both end in refreshData, which picks the list and
 * relabels the link.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vl.SessionConclusionVL;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

/**
 * The possible conditions: the short list, and the full one after "view more" (a second tap
 * goes back).
 */
public class DiseasesSummaryBannerViewHolder extends RecyclerView.ViewHolder {

    protected SessionVO currentSession;
    protected TextView diseasesTitle;
    protected TextView viewMore;
    protected RecyclerView rvDiseases;
    protected SessionSummaryPrediagV2Adapter adapter;
    /**
     * False shows the summary list, and each tap on the link flips the flag.
     */
    protected boolean showAll = false;

    public DiseasesSummaryBannerViewHolder(View itemView) {
        super(itemView);
        diseasesTitle = itemView.findViewById(R.id.diseases_title);
        viewMore = itemView.findViewById(R.id.diseases_view_more);
        rvDiseases = itemView.findViewById(R.id.rv_diseases);
        rvDiseases.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        rvDiseases.setNestedScrollingEnabled(false);
        // The inner adapter is created through getNewInstance with no constructor arguments.
        adapter = MediktorApp.getInstance().getNewInstance(SessionSummaryPrediagV2Adapter.class);
        rvDiseases.setAdapter(adapter);
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAll = !showAll;
                refreshData();
            }
        });
    }

    public void setAdapter(SessionVO session) {
        currentSession = session;
        refreshData();
    }

    public void refreshData() {
        diseasesTitle.setText(Utils.getText("diseases_title"));
        SessionConclusionVL summary = currentSession.getSessionConclusions().getSummarySessionConclusionList();
        SessionConclusionVL all = currentSession.getSessionConclusions().getSessionConclusions();
        // If the full list is null, the summary is shown even while showAll is true. In that case
        // a tap changes the label but not the rows.
        adapter.setItems(showAll && all != null ? all : summary);
        // The link text switches between two localized keys to match the current state.
        viewMore.setText(Utils.getText(showAll ? "tmk164" : "tmk163"));
        adapter.notifyDataSetChanged();
    }
}
