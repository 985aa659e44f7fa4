/*
 * Flattens a list of sections into one list of rows and shows each row through a single code-built
 * holder, whose title, value and edit views are shown or hidden by row type. Data comes in through
 * setItems or setItem, and both rebuild the flat list and notify the view. Taps and text edits go
 * back out through onItemSelectionCallback and each row's itemDelegate. The section lists are kept
 * as given, so setItem writes into the caller's own first section.
 */
package com.zenrolia.mediktor.mediktorui.adapter.profile;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile's sections, one after the other: titles in bold, values beside their names, an
 * editable value that reports each change, and medical data groups that open on a tap.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.RowHolder> {

    /** Told which row was tapped. */
    public interface OnItemSelection {
        void itemSelected(ProfileItemInfo item);
    }

    /**
     * Read at tap time, so it may be set or replaced after rows are bound; while it is null, taps
     * are ignored.
     */
    public OnItemSelection onItemSelectionCallback;
    protected List<List<Object>> sections = new ArrayList<>();
    /**
     * The flat list actually displayed, rebuilt from sections by rebuild().
     */
    protected List<ProfileItemInfo> rows = new ArrayList<>();

    public void setItems(List<List<Object>> sections) {
        this.sections = sections != null ? sections : new ArrayList<List<Object>>();
        rebuild();
    }

    /**
     * Replaces the row at that position of the first section.
     */
    public void setItem(int position, ProfileItemInfo item) {
        // position indexes the first section as given, not the flat rows, and out-of-range
        // positions are ignored. With sections [[A, "x", B], [C]] the rows are [A, B, C];
        // setItem(2, D) replaces B and the rows become [A, D, C]. The set call needs a mutable
        // list.
        if (sections.isEmpty() || position < 0 || position >= sections.get(0).size()) {
            return;
        }
        sections.get(0).set(position, item);
        rebuild();
    }

    private void rebuild() {
        rows = new ArrayList<>();
        for (List<Object> section : sections) {
            for (Object item : section) {
                // Entries that are not ProfileItemInfo are skipped and take no row.
                if (item instanceof ProfileItemInfo) {
                    rows.add((ProfileItemInfo) item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same holder, since getItemViewType is not overridden; the row type
        // only changes visibility and style in bind.
        return new RowHolder(parent);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;
        final EditText edit;
        ProfileItemInfo item;

        RowHolder(ViewGroup parent) {
            super(new LinearLayout(parent.getContext()));
            LinearLayout row = (LinearLayout) itemView;
            // The padding values are raw pixels.
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(32, 24, 32, 24);
            title = new TextView(parent.getContext());
            value = new TextView(parent.getContext());
            edit = new EditText(parent.getContext());
            // Title and edit box split the width equally by weight 1, while the value takes only
            // its own width.
            row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(value);
            row.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Only rows whose edit box is visible report changes, and only once bind has
                    // attached the item.
                    if (item != null && item.itemDelegate != null && edit.getVisibility() == View.VISIBLE) {
                        item.itemDelegate.valueChanged(s.toString());
                    }
                }
            });
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Title rows never reach the callback, so tapping them does nothing.
                    if (onItemSelectionCallback != null && item != null && item.type != ProfileItemInfo.Type.TITLE_FIELD) {
                        onItemSelectionCallback.itemSelected(item);
                    }
                }
            });
        }

        void bind(ProfileItemInfo item) {
            // item is cleared first so that edit.setText below, which fires afterTextChanged, does
            // not report the bound value as a user change to the delegate of the row this holder
            // showed before.
            this.item = null;
            title.setText(item.title);
            title.setTypeface(null, item.type == ProfileItemInfo.Type.TITLE_FIELD ? Typeface.BOLD : Typeface.NORMAL);
            edit.setVisibility(item.type == ProfileItemInfo.Type.EDIT_TEXT_FIELD ? View.VISIBLE : View.GONE);
            value.setVisibility(item.type == ProfileItemInfo.Type.EDIT_TEXT_FIELD ? View.GONE : View.VISIBLE);
            if (item.type == ProfileItemInfo.Type.EDIT_TEXT_FIELD) {
                edit.setText(item.value != null ? item.value.toString() : "");
            } else if (item.value instanceof Pair) {
                Pair pair = (Pair) item.value;
                value.setText(pair.first + " (" + pair.second + ")");
            } else {
                value.setText(item.value != null ? item.value.toString() : "");
            }
            this.item = item;
        }
    }
}
