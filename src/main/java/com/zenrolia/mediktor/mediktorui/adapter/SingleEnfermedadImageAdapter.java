/*
 * Builds one square ImageView per drawable in code, with no layout inflation. Each bind sets the
 * picture, frames the row at the selected index with a coloured background that shows through its
 * padding, and sends taps back to the owning fragment with the row's position. setItems and
 * setSelected only store values, so the list shows them once it is next notified.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.fragment.DictionarySingleEnfermedadFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The thumbnails of a disease; the selected one is framed, and a tap shows it large.
 */
public class SingleEnfermedadImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected final DictionarySingleEnfermedadFragment fragment;
    protected List<Drawable> items = new ArrayList<>();
    protected int selected = 0;

    public SingleEnfermedadImageAdapter(DictionarySingleEnfermedadFragment fragment) {
        this.fragment = fragment;
    }

    public void setItems(List<Drawable> items) {
        // A null list becomes an empty one, so getItemCount never has to deal with null.
        this.items = items != null ? items : new ArrayList<Drawable>();
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        // Width and height both come from one dimension resource, so each thumbnail is square; the
        // 4 pixels of padding leave a band where the background colour shows as the frame.
        int size = parent.getResources().getDimensionPixelSize(R.dimen.mdk_thumbnail_size);
        image.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        image.setPadding(4, 4, 4, 4);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ImageView image = (ImageView) holder.itemView;
        image.setImageDrawable(items.get(position));
        // Every bind sets the background one way or the other, so a recycled view that was
        // selected earlier loses its frame.
        image.setBackgroundResource(position == selected ? R.color.CCMain : android.R.color.transparent);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed is the one captured when this row was last bound.
                fragment.setClicked(position);
            }
        });
    }
}
