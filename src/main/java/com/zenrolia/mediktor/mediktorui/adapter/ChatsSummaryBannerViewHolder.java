/*
 * Shows the session's recommended specialists in a nested list, with a link that opens
 * SingleSectionActivity for the same session. The holder creates its inner adapter once.
 * setAdapter stores the session, and refreshData refills the inner list and relabels both texts,
 * so every rebind of the outer list reloads it.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.SingleSectionActivity;

/**
 * The specialists recommended for the result; "view more" opens them all, filtered by the
 * session.
 */
public class ChatsSummaryBannerViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set by setAdapter and read by the link's listener at click time, so it must be set before
     * the link can be tapped.
     */
    protected SessionVO currentSession;
    protected Context context;
    protected TextView chatsTitle;
    protected TextView viewMore;
    protected RecyclerView rvChats;
    protected SpecialistsSummaryAdapter adapter;

    public ChatsSummaryBannerViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        chatsTitle = itemView.findViewById(R.id.chats_title);
        viewMore = itemView.findViewById(R.id.chats_view_more);
        rvChats = itemView.findViewById(R.id.rv_chats);
        rvChats.setLayoutManager(new LinearLayoutManager(context));
        // Nested scrolling is off, so the inner list moves with the outer summary list instead of
        // scrolling by itself.
        rvChats.setNestedScrollingEnabled(false);
        // Built through getNewInstance with this holder's context as its single constructor
        // argument.
        adapter = MediktorApp.getInstance().getNewInstance(SpecialistsSummaryAdapter.class, new Object[]{context});
        rvChats.setAdapter(adapter);
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the application context. The session goes as JSON under
                // currentSession, the same key that ActivitiesAdapter uses for its summary screen.
                Intent intent = new Intent(MediktorApp.getInstance().getAppContext(), MediktorApp.getInstance().getExtendedClass(SingleSectionActivity.class));
                intent.putExtra("currentSession", currentSession.toJsonString());
                MediktorApp.getInstance().getAppContext().startActivity(intent);
            }
        });
    }

    public void setAdapter(SessionVO session) {
        currentSession = session;
        refreshData();
    }

    public void refreshData() {
        chatsTitle.setText(Utils.getText("texto_especialistas_recomendados"));
        viewMore.setText(Utils.getText("tmk163"));
        // Reads the specialist list from the session's conclusions, so the session and its
        // conclusions must be present. NewSessionSummaryAdapter adds this row only when this list
        // is non-empty.
        adapter.setItems(currentSession.getSessionConclusions().getSummarySessionExternUserList());
        adapter.notifyDataSetChanged();
    }
}
