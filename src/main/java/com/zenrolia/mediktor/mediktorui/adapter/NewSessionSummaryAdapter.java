/*
 * Turns one SessionVO into a short list of banner rows. setSession decides which banners appear
 * and in what order, and stores their type codes in a list so that position i shows the i-th type.
 * onCreateViewHolder makes each banner holder through MediktorApp.getNewInstance, and
 * onBindViewHolder passes every holder the same session for it to read. setSession sends no
 * notification, so callers must refresh the list themselves.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of a symptom check as a list of banners: the recommendation, the urgency, the
 * possible conditions, the specialists, and the question whether the result helped.
 */
public class NewSessionSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes start at 1. TYPE_FEEDBACK, and any code without its own case, builds the feedback
     * banner.
     */
    public static final int TYPE_RECOMENDATION = 1;
    public static final int TYPE_DISEASES = 2;
    public static final int TYPE_URGENCY = 3;
    public static final int TYPE_CHATS = 4;
    public static final int TYPE_FEEDBACK = 5;
    public static final int TYPE_PROMINENT = 6;

    protected Context context;
    protected SessionVO currentSession;
    /**
     * The banner types in display order; their count is the item count.
     */
    protected List<Integer> types = new ArrayList<>();

    public NewSessionSummaryAdapter(Context context) {
        this.context = context;
    }

    /**
     * The banners follow what the session holds; the feedback question shows only when asked.
     */
    public void setSession(SessionVO session, boolean feedback) {
        this.currentSession = session;
        // Each call starts a fresh list, so banners from an earlier session never stack up.
        types = new ArrayList<>();
        // A null session, or one without conclusions, gives no rows at all, even when feedback is
        // requested.
        if (session != null && session.getSessionConclusions() != null) {
            // Once conclusions exist, recommendation and urgency always come first, in that order.
            types.add(TYPE_RECOMENDATION);
            types.add(TYPE_URGENCY);
            // Diseases and specialists are added only when their summary lists are non-null and
            // non-empty. A session with conclusions but both lists empty gives recommendation,
            // urgency and, if asked, feedback, which is three rows.
            if (session.getSessionConclusions().getSummarySessionConclusionList() != null
                    && !session.getSessionConclusions().getSummarySessionConclusionList().isEmpty()) {
                types.add(TYPE_DISEASES);
            }
            if (session.getSessionConclusions().getSummarySessionExternUserList() != null
                    && !session.getSessionConclusions().getSummarySessionExternUserList().isEmpty()) {
                types.add(TYPE_CHATS);
            }
            // When requested, feedback is always the last row.
            if (feedback) {
                types.add(TYPE_FEEDBACK);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return types.get(position);
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_RECOMENDATION:
                return holder(RecomendationSummaryBannerViewHolder.class, inflater.inflate(R.layout.summary_banner_recomendation, parent, false));
            case TYPE_DISEASES:
                return holder(DiseasesSummaryBannerViewHolder.class, inflater.inflate(R.layout.summary_banner_diseases, parent, false));
            case TYPE_URGENCY:
                return holder(UrgencySummaryBannerViewHolder.class, inflater.inflate(R.layout.summary_banner_urgency, parent, false));
            case TYPE_CHATS:
                // The specialists banner also needs this adapter's context, so it is built with a
                // View and Context constructor instead of through the one-view helper.
                return MediktorApp.getInstance().getNewInstance(ChatsSummaryBannerViewHolder.class,
                        new Class[]{View.class, Context.class},
                        new Object[]{inflater.inflate(R.layout.summary_banner_chats, parent, false), context});
            case TYPE_PROMINENT:
                return holder(ProminentSummaryBannerViewHolder.class, inflater.inflate(R.layout.summary_banner_prominent, parent, false));
            default:
                return holder(FeedbackSummaryBannerViewHolder.class, inflater.inflate(R.layout.summary_banner_feedback, parent, false));
        }
    }

    /**
     * Builds a holder through its single View constructor, so each holder class passed here must
     * declare one.
     */
    private RecyclerView.ViewHolder holder(Class<? extends RecyclerView.ViewHolder> holderClass, View view) {
        return MediktorApp.getInstance().getNewInstance(holderClass, new Class[]{View.class}, new Object[]{view});
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, not by view type, and each bind passes the banner the whole
        // session.
        if (holder instanceof RecomendationSummaryBannerViewHolder) {
            ((RecomendationSummaryBannerViewHolder) holder).setAdapter(currentSession);
        } else if (holder instanceof DiseasesSummaryBannerViewHolder) {
            ((DiseasesSummaryBannerViewHolder) holder).setAdapter(currentSession);
        } else if (holder instanceof UrgencySummaryBannerViewHolder) {
            ((UrgencySummaryBannerViewHolder) holder).setAdapter(currentSession);
        } else if (holder instanceof ChatsSummaryBannerViewHolder) {
            ((ChatsSummaryBannerViewHolder) holder).setAdapter(currentSession);
        } else if (holder instanceof ProminentSummaryBannerViewHolder) {
            ((ProminentSummaryBannerViewHolder) holder).setAdapter(currentSession);
        } else if (holder instanceof FeedbackSummaryBannerViewHolder) {
            ((FeedbackSummaryBannerViewHolder) holder).setAdapter(currentSession);
        }
    }
}
