/*
 * Hosts a nested vertical list inside one row of an outer list. The constructor wires the inner
 * RecyclerView to one adapter, and each setAdapter call stores the session and hands it to that
 * same adapter, which is then told its whole data set changed.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

/**
 * The answers that weighed most in the result, marked in the colour of its urgency.
 */
public class ProminentSummaryBannerViewHolder extends RecyclerView.ViewHolder {

    protected SessionVO currentSession;
    protected RecyclerView rvSymptoms;
    protected SessionSummaryProminentAdapter adapter;

    public ProminentSummaryBannerViewHolder(View itemView) {
        super(itemView);
        rvSymptoms = itemView.findViewById(R.id.rv_symptoms);
        rvSymptoms.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        // The adapter comes from the app object's getNewInstance call and is made once per holder,
        // so a recycled holder keeps the same adapter and only its session changes.
        adapter = MediktorApp.getInstance().getNewInstance(SessionSummaryProminentAdapter.class);
        rvSymptoms.setAdapter(adapter);
    }

    public void setAdapter(SessionVO session) {
        currentSession = session;
        refreshData();
    }

    /**
     * Re-sends the stored session, so it can run again later to redraw the inner list from the
     * same session.
     */
    public void refreshData() {
        adapter.setSession(currentSession);
        adapter.notifyDataSetChanged();
    }
}
