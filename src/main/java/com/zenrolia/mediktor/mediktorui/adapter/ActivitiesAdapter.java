/*
 * Feeds a RecyclerView from a flat list of GenericVO items, and each item's runtime class picks
 * its row. An ExternUserGroupVO becomes a chat card, a SessionVO becomes a tappable session line,
 * and anything else is a heading that shows its html message. When showLoader is set, one extra
 * row follows the items. Binding a row at or past the last item runs lastObjectReached; the owner
 * then supplies more items through setItems and setShowLoader and notifies the list itself.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.view.activity.SessionSummaryV2Activity;
import com.zenrolia.mediktor.lib.model.vl.ExternUserExternUserVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserGroupVO;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.chats.RecentConsultationViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Recent consultations: section headings, open chats and past symptom checks, with a loading row
 * at the end while more are fetched. Reaching the last row asks for the next page.
 */
public class ActivitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. getItemViewType returns them and onCreateViewHolder switches on them; any
     * unmatched code inflates a heading.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CHAT = 1;
    private static final int TYPE_SESSION = 2;
    private static final int TYPE_LOADER = 3;

    /** Run when the last row shows, to fetch the next page. */
    public Runnable lastObjectReached;

    /**
     * Never null, because setItems swaps a null list for an empty one. getItemCount and the bind
     * checks rely on this.
     */
    protected List<GenericVO> items = new ArrayList<>();
    protected String externUserId;
    protected ExternUserExternUserVL vips;
    /**
     * Adds one trailing row after the items. Changing it sends no notification to the
     * RecyclerView, so the caller must send one.
     */
    protected boolean showLoader = false;

    public void setItems(List<GenericVO> items, String externUserId) {
        // Keeps the caller's list reference rather than a copy, and sends no notification.
        this.items = items != null ? items : new ArrayList<GenericVO>();
        this.externUserId = externUserId;
    }

    public void setVips(ExternUserExternUserVL vips) {
        this.vips = vips;
    }

    public void setShowLoader(boolean showLoader) {
        this.showLoader = showLoader;
    }

    /**
     * Redraws the chat of that group; false when the list does not show it.
     */
    public boolean refreshMessageGroup(String groupId) {
        for (int i = 0; i < items.size(); i++) {
            GenericVO item = items.get(i);
            // Only the first group with a matching id is redrawn. A null groupId never matches, so
            // the method returns false.
            if (item instanceof ExternUserGroupVO && groupId != null
                    && groupId.equals(((ExternUserGroupVO) item).getExternUserGroupId())) {
                notifyItemChanged(i);
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // With 3 items and the loader on, the count is 4 and position 3 is the loader row.
        return items.size() + (showLoader ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the items, which can only be the loader row, gets TYPE_LOADER.
        if (position >= items.size()) {
            return TYPE_LOADER;
        }
        GenericVO item = items.get(position);
        if (item instanceof ExternUserGroupVO) {
            return TYPE_CHAT;
        }
        if (item instanceof SessionVO) {
            return TYPE_SESSION;
        }
        // Anything that is neither a chat group nor a session falls through to TYPE_HEADER.
        return TYPE_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_CHAT:
                return new RecentConsultationViewHolder(inflater.inflate(R.layout.mdk_recent_consultation_item, parent, false));
            case TYPE_LOADER:
                // The loader, the sessions and the headings all use SubHeaderViewHolder, each on
                // its own layout. This is why binding tells sessions apart by the item's class and
                // not by the holder's class.
                return new SubHeaderViewHolder(inflater.inflate(R.layout.item_listview_loadmore, parent, false));
            case TYPE_SESSION:
                return new SubHeaderViewHolder(inflater.inflate(R.layout.item_listview_subheader_separator, parent, false));
            default:
                return new SubHeaderViewHolder(inflater.inflate(R.layout.item_listview_header_divider, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Runs when the last item or the loader row is bound. With 5 items, positions 4 and 5 both
        // trigger it, so the callback can run more than once for one page and must cope with
        // repeats. With an empty list, binding the loader row alone triggers it.
        if (position >= items.size() - 1 && lastObjectReached != null) {
            lastObjectReached.run();
        }
        // The loader row has no item to bind.
        if (position >= items.size()) {
            return;
        }
        final GenericVO item = items.get(position);
        // A chat holder is only created for TYPE_CHAT, so its item is always an ExternUserGroupVO
        // and the cast holds.
        if (holder instanceof RecentConsultationViewHolder) {
            ((RecentConsultationViewHolder) holder).setModel((ExternUserGroupVO) item);
        } else if (item instanceof SessionVO) {
            SubHeaderViewHolder h = (SubHeaderViewHolder) holder;
            h.tvSubHeader.setText(((SessionVO) item).getReason());
            h.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The session is passed both by id and as JSON, to an activity class resolved
                    // through getExtendedClass. The listener captures this bind's final item and
                    // is replaced on every bind, so a recycled row opens its current session.
                    Intent intent = new Intent(v.getContext(), MediktorApp.getInstance().getExtendedClass(SessionSummaryV2Activity.class));
                    intent.putExtra("sessionId", ((SessionVO) item).getSessionId());
                    intent.putExtra("currentSession", ((SessionVO) item).toJsonString());
                    v.getContext().startActivity(intent);
                }
            });
        } else if (holder instanceof SubHeaderViewHolder && item.getHtmlMessage() != null) {
            ((SubHeaderViewHolder) holder).tvSubHeader.setText(Html.fromHtml(item.getHtmlMessage()));
        }
    }
}
