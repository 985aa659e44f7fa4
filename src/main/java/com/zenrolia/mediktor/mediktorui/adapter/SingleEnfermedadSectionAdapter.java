/*
 * Shows a list of strings as subheader rows, inflating the subheader-with-separator layout for
 * each and writing the string into its tvSubHeader. Other adapters in this package extend it
 * unchanged for other sections of the page.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The section titles of a disease's page.
 */
public class SingleEnfermedadSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<String> items = new ArrayList<>();

    public void setItems(List<String> items) {
        // A null list becomes an empty one; no change notification is sent here, so a list already
        // on screen updates only once the adapter is notified.
        this.items = items != null ? items : new ArrayList<String>();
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
        ((SubHeaderViewHolder) holder).tvSubHeader.setText(items.get(position));
    }
}
