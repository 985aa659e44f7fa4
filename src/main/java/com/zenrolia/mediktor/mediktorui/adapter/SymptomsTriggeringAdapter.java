/*
 * Lists the description of each entry of a SymptomTriggeringVL as a subheader row, using the same
 * inflated layout as the section adapters in this package. The fragment and type given at
 * construction are kept for the adapter's life, and in the code here the rows shown depend on
 * neither.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vl.SymptomTriggeringVL;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.fragment.ConclusionDetailFragment;

/**
 * The symptoms of a condition (type 0) or what triggers it (type 1), one a row.
 */
public class SymptomsTriggeringAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final ConclusionDetailFragment fragment;
    protected final int type;
    protected SymptomTriggeringVL items = new SymptomTriggeringVL();

    public SymptomsTriggeringAdapter(ConclusionDetailFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;
    }

    public void setItems(SymptomTriggeringVL items) {
        // A null list is replaced by an empty one; the view is not notified here.
        this.items = items != null ? items : new SymptomTriggeringVL();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_subheader_separator, parent, false));
    }

    /**
     * Only the description of the entry at this position is shown.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SubHeaderViewHolder) holder).tvSubHeader.setText(items.get(position).getDescription());
    }
}
