/*
 * Builds the recommended-specialists section of a session summary as a RecyclerView list. It shows
 * a header row at position 0, one row per extern user in the current session's conclusions summary
 * list, and a footer row at the last position. getItemCount, getItemViewType and
 * getExternUserFromPosition all read the session set through setCurrentSession, so they must agree
 * on the one-row header offset. Header and footer rows get fixed string resources, and specialist
 * rows are bound by SpecialistItemAdapterViewHolder.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vl.ExternUserVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.specialists.SpecialistItemAdapterViewHolder;

public class SessionSummarySpecialistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to each specialist view holder's constructor; header and footer inflation use the
     * parent's context instead.
     */
    protected Context context;

    public SessionSummarySpecialistAdapter(Context context) {
        this.context = context;
    }


    /**
     * getItemViewType returns only the header, specialist and footer codes, and onCreateViewHolder
     * builds a holder for exactly those three.
     */
    private static final int VIEWTYP_HEADER_PREDIAG = 0;
    private static final int VIEWTYP_PREDIAG = 1;
    private static final int VIEWTYP_SPECIALIST = 2;
    private static final int VIEWTYP_HEADER_SPECIALIST = 3;
    private static final int VIEWTYP_RECOMMENDATION = 6;
    private static final int VIEWTYP_FOOTER_PREDIAG = 7;
    private static final int VIEWTYP_FOOTER_SPECIALIST = 8;
    private static final int VIEWTYP_HEADER_RECOMMENDATION = 9;
    private static final int ER_LEVEL_WARNING = 3;
    /**
     * Source of every row; while it is null getItemCount returns 0 and nothing is shown.
     */
    private SessionVO currentSession;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than the three handled below, which getItemViewType
        // never produces.
        RecyclerView.ViewHolder vh = null;

        if (viewType == VIEWTYP_HEADER_SPECIALIST) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_header_divider, parent, false);
            // Creamos un ViewHolder y le pasamos la vista para que la mantenga como parámetro
            SubHeaderViewHolder vhSubHeader = MediktorApp.getInstance().getNewInstance(SubHeaderViewHolder.class, new Class[]{View.class}, new Object[]{v});
            vh = vhSubHeader;
        } else if (viewType == VIEWTYP_FOOTER_SPECIALIST) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_subfooter, parent, false);
            // Creamos un ViewHolder y le pasamos la vista para que la mantenga como parámetro
            SubFooterViewHolder vhSubFooter = MediktorApp.getInstance().getNewInstance(SubFooterViewHolder.class, new Class[]{View.class}, new Object[]{v});
            vh = vhSubFooter;
        } else if (viewType == VIEWTYP_SPECIALIST) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.specialist_list_item, parent, false);
            // Creamos un ViewHolder y le pasamos la vista para que la mantenga como parámetro
            SpecialistItemAdapterViewHolder vhSpecialist= MediktorApp.getInstance().getNewInstance(SpecialistItemAdapterViewHolder.class, new Class[]{View.class, Context.class}, new Object[]{v, context});
            vh = vhSpecialist;
        }


        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the position rather than from the holder class, so each
        // cast below relies on onCreateViewHolder having built the holder for that same type.
        int viewtype = getItemViewType(position);

        if (viewtype == VIEWTYP_HEADER_SPECIALIST) {
            SubHeaderViewHolder h = (SubHeaderViewHolder)holder;
            h.tvSubHeader.setText( R.string.texto_especialistas_recomendados);
        } else if (viewtype == VIEWTYP_FOOTER_SPECIALIST) {
            SubFooterViewHolder h = (SubFooterViewHolder)holder;
            h.tvSubFooter.setText( R.string.prediagnostic_summary_more_externusers);
        } else if (viewtype == VIEWTYP_SPECIALIST) {
            SpecialistItemAdapterViewHolder h = (SpecialistItemAdapterViewHolder)holder;
            // Receives null if the position falls outside the summary list, because
            // getExternUserFromPosition returns null then.
            h.setItem(getExternUserFromPosition(position));
        }
    }

    /**
     * Gives 0 when the session, its conclusions or the summary list is missing;
     * getExternUserFromPosition uses this count as its upper bound.
     */
    public int getSessionRecommendedChatCount() {

        if ( (getCurrentSession()==null) || (getCurrentSession().getSessionConclusions() == null) ||
             (getCurrentSession().getSessionConclusions().getSummarySessionExternUserList() == null) ) {
            return 0;
        } else {
            return getCurrentSession().getSessionConclusions().getSummarySessionExternUserList().size();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // With an empty summary list the count is 2, so position 0 is the header and position 1
        // the footer; with three users the count is 5, giving the header at 0, specialists at 1 to
        // 3 and the footer at 4.
        int pos = 0;
        final int totals = getItemCount();
        if (position == pos) {
            return VIEWTYP_HEADER_SPECIALIST;
        } else if (position == totals-1) {
            return VIEWTYP_FOOTER_SPECIALIST;
        } else {
            return VIEWTYP_SPECIALIST;
        }
    }

    public ExternUserVO getExternUserFromPosition(int position) {
        ExternUserVO item = null;
        // Skips the header row so that position 1 maps to list index 0. With three users,
        // positions 1, 2 and 3 give indexes 0, 1 and 2, while position 0 (index -1) and position 4
        // (index 3) fail the range check and return null.
        int offset = 1;
        position = position-offset;

        if ( (position >=0) && (position < getSessionRecommendedChatCount()) ) {
            item = getCurrentSession().getSessionConclusions().getSummarySessionExternUserList().get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Header, footer and unmatched rows keep -1; specialist rows use the hash code of the
        // user's id, which must not be null.
        long id = -1;
        int type = getItemViewType(position);
        if (type == VIEWTYP_SPECIALIST) {
            ExternUserVO item = getExternUserFromPosition(position);
            if (item!=null) {
                id = item.getId().hashCode();
            }
        }

        return id;
    }


    @Override
    public int getItemCount() {
        // Returns 0 while anything on the path to the summary list is null, so no header or footer
        // appears then; otherwise two rows are added for the header and footer.
        if (getCurrentSession() == null) return 0;
        if (getCurrentSession().getSessionConclusions() == null) return 0;
        if (getCurrentSession().getSessionConclusions().getSummarySessionExternUserList() == null) return 0;

        ExternUserVL externUserVL = getCurrentSession().getSessionConclusions().getSummarySessionExternUserList();
        if (externUserVL == null) return 2;
        return externUserVL.size()+2;
    }

    public SessionVO getCurrentSession() {
        return currentSession;
    }

    /**
     * Only stores the reference; as with any RecyclerView adapter, the caller must notify the
     * adapter before the new session's rows are drawn.
     */
    public void setCurrentSession(SessionVO currentSession) {
        this.currentSession = currentSession;
    }

}
