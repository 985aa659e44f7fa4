/*
 * Shows settings rows as subheader rows by title only, and sends a tap on any row to
 * onItemSelectionCallback with that row's item. Unlike the section adapters in this package,
 * setItems notifies the view itself, so a new list shows at once.
 */
package com.zenrolia.mediktor.mediktorui.adapter.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.SubHeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings rows by title; a tap reports the row.
 */
public class MKSettingsCompactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told which row was tapped. */
    public interface OnItemSelection {
        void itemSelected(MKSettingsCompactItemInfo item);
    }

    public OnItemSelection onItemSelectionCallback;
    protected List<MKSettingsCompactItemInfo> items = new ArrayList<>();

    public void setItems(List<MKSettingsCompactItemInfo> items) {
        // A null list becomes an empty one.
        this.items = items != null ? items : new ArrayList<MKSettingsCompactItemInfo>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_subheader_separator, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MKSettingsCompactItemInfo item = items.get(position);
        SubHeaderViewHolder h = (SubHeaderViewHolder) holder;
        h.tvSubHeader.setText(item.title);
        // The listener is replaced on each bind and captures this row's item, so a recycled view
        // reports its current item. The callback is read at tap time, and a null one drops the
        // tap.
        h.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemSelectionCallback != null) {
                    onItemSelectionCallback.itemSelected(item);
                }
            }
        });
    }
}
