package com.zenrolia.mediktor.mediktorui.generic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.mediktorui.R;

/**
 * A paged list: while more pages may come, one loading row ends the list, and binding it asks
 * the subclass for the next page (once, until that page has loaded).
 */
public class GenericRecyclerItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected static final int TYPE_LOAD_MORE = 99;

    protected boolean allowMorePages = false;
    protected boolean loadingNextPage = false;

    public GenericRecyclerItemAdapter() {
        super();
    }

    /** Called once a page has arrived (or the list was replaced): the list shows it. */
    public void setAllowMorePages(boolean allowMorePages) {
        this.allowMorePages = allowMorePages;
        notifyDataSetChanged();
    }

    public void finishedLoadingNextPage() {
        loadingNextPage = false;
    }

    /**
     * Asks for the page after the ones shown; finishedLoadingNextPage tells it came.
     */
    public void getNextPage() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_loadmore, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_LOAD_MORE && allowMorePages && !loadingNextPage) {
            loadingNextPage = true;
            getNextPage();
        }
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_LOAD_MORE;
    }

    @Override
    public int getItemCount() {
        return allowMorePages ? 1 : 0;
    }
}
