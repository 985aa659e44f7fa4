/*
 * Displays a fixed list of extern users, one specialist row each, with no headers, paging or
 * empty-state row. setItems swaps the list reference and removeItems empties the list in place.
 * Neither method notifies the RecyclerView, so callers must trigger a refresh.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vl.ExternUserVL;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.specialists.SpecialistItemAdapterViewHolder;

public class SpecialistsSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty rather than null so removeItems works before any setItems call; after
     * setItems(null) the count is 0, but removeItems would throw.
     */
    private ExternUserVL items = new ExternUserVL();

    protected Context context;

    public SpecialistsSummaryAdapter(Context context) {
        this.context = context;
    }

    private static final int TYPE_ITEM = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int layoutId;
        layoutId = R.layout.specialist_list_item;
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Every view type gets the same specialist holder, built with the view and the adapter's
        // context.
        SpecialistItemAdapterViewHolder vhSpecialist = MediktorApp.getInstance().getNewInstance(SpecialistItemAdapterViewHolder.class, new Object[]{v, context});

        return vhSpecialist;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SpecialistItemAdapterViewHolder) {
            SpecialistItemAdapterViewHolder h = (SpecialistItemAdapterViewHolder)holder;
            h.setItem(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(ExternUserVL items) {
        this.items = items;
    }

    public void removeItems() {
        // Clears the held list object itself, so a list passed earlier to setItems is also emptied
        // for any other code that holds it.
        this.items.clear();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }
}
