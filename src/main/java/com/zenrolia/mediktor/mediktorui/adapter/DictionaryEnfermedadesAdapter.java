/*
 * Shows a ConclusionVL as one list in which some entries act as letter headings and the rest as
 * diseases. An entry is a heading when its error code is "index". A heading gets a plain title
 * row; a disease gets a tappable row that opens ConclusionDetailActivity with that entry.
 * getSectionText lets FastScroller show the initial of the entry it scrolls to.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vl.ConclusionVL;
import com.zenrolia.mediktor.lib.model.vo.ConclusionVO;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.ConclusionDetailActivity;

/**
 * The disease dictionary: letter headings (entries marked "index") and diseases, a tap on one
 * opening its detail.
 */
public class DictionaryEnfermedadesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Never null, because setItems replaces a null list with an empty one.
     */
    protected ConclusionVL items = new ConclusionVL();

    public void setItems(ConclusionVL items) {
        // Stores the given list without notifying the RecyclerView, so the caller must refresh it.
        this.items = items != null ? items : new ConclusionVL();
    }

    /** The first letter of the entry at a position, for the fast scroller's bubble. */
    public String getSectionText(int position) {
        String description = items.get(position).getDescription();
        // Only the first character is taken, so a heading "A" and a disease "Asthma" both give
        // "A". A null or empty description gives an empty bubble.
        return description == null || description.isEmpty() ? "" : description.substring(0, 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Calling equals on the literal means a null error code does not throw; that entry simply
        // becomes a disease row.
        return "index".equals(items.get(position).getErrorCode()) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            // Headings use the header divider layout, which ActivitiesAdapter also uses for its
            // headings.
            return new DictionaryHeaderViewHolder(inflater.inflate(R.layout.item_listview_header_divider, parent, false));
        }
        return new SubHeaderViewHolder(inflater.inflate(R.layout.item_listview_subheader_separator, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ConclusionVO item = items.get(position);
        if (holder instanceof DictionaryHeaderViewHolder) {
            ((DictionaryHeaderViewHolder) holder).tvSubHeader.setText(item.getDescription());
        } else {
            SubHeaderViewHolder h = (SubHeaderViewHolder) holder;
            h.tvSubHeader.setText(item.getDescription());
            h.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), MediktorApp.getInstance().getExtendedClass(ConclusionDetailActivity.class));
                    // The whole ConclusionVO goes into the extra, which putExtra only accepts for
                    // a Serializable or Parcelable value. The listener captures this bind's entry,
                    // so a recycled row opens its current entry.
                    intent.putExtra("conclusion", item);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
