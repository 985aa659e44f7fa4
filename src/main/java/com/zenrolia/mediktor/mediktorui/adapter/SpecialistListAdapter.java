/*
 * Shows extern users as a flat RecyclerView list with no header rows, on top of
 * GenericRecyclerItemAdapter. When the loaded list is empty, it shows a single "doctors not found"
 * row instead. addItems and setItems store pages and update the parent's paging flags, but
 * getNextPage sends no request, so rows come only from what callers pass in. getItemCount,
 * getItemViewType and onBindViewHolder all read the same items list.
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
import com.zenrolia.mediktor.mediktorui.generic.GenericRecyclerItemAdapter;

import java.util.List;

public class SpecialistListAdapter extends GenericRecyclerItemAdapter<RecyclerView.ViewHolder>{

    protected Context context;

    public SpecialistListAdapter(Context context) {
        this.context = context;
    }

    private String sectionDescription = "";

    private List<String> obligatoryCategoriesFilter;
    private List<String> specialtiesFilter;
    private List<String> productsFilter;
    private List<String> searchFilter;

    /**
     * Null until addItems or setItems runs; while it is null, the row count is the parent's own
     * count.
     */
    private ExternUserVL items;
    private ExternUserVL lastAddedItems;
    private ExternUserVL lastRequest;

    private static final int TYPE_HEADER = 4;
    private static final int TYPE_HEADER_SEP = 5;
    private static final int TYPE_SPECIALIST_EMPTY = 2;
    private static final int TYPE_SPECIALIST = 0;

    public List<String> getObligatoryCategoriesFilter() {
        return obligatoryCategoriesFilter;
    }

    public void setObligatoryCategoriesFilter(List<String> obligatoryCategoriesFilter) {
        this.obligatoryCategoriesFilter = obligatoryCategoriesFilter;
    }

    public List<String> getSpecialtiesFilter() {
        return specialtiesFilter;
    }

    public void setSpecialtiesFilter(List<String> specialtiesFilter) {
        this.specialtiesFilter = specialtiesFilter;
    }

    public List<String> getProductsFilter() {
        return productsFilter;
    }

    public void setProductsFilter(List<String> productsFilter) {
        this.productsFilter = productsFilter;
    }

    public List<String> getSearchFilter() {
        return searchFilter;
    }

    public void setSearchFilter(List<String> searchFilter) {
        this.searchFilter = searchFilter;
    }

    public ExternUserVL getItems() {
        return items;
    }

    /**
     * Appends a page; a page shorter than its own count value, such as 2 entries of 5, turns
     * further pages off in the parent, while a full page turns them on.
     */
    public void addItems(ExternUserVL items) {
        if (this.items == null) {
            this.items = new ExternUserVL();
        }
        this.lastAddedItems = items;
        this.items.addAll(items);
        lastRequest = null;
        finishedLoadingNextPage();
        // Una página incompleta indica que no hay más resultados
        if (items.size()<items.getCount())
            setAllowMorePages(false);
        else
            setAllowMorePages(true);

    }

    /**
     * Replaces the list outright and re-enables paging without checking page size; passing null
     * returns the row count to the parent's value.
     */
    public void setItems(ExternUserVL items) {
        this.items = items;
        this.lastAddedItems = items;
        lastRequest = null;
        finishedLoadingNextPage();
        setAllowMorePages(true);
    }

    public void hideButtonMenu() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View v;

        // Only specialist and empty rows are built here; any other type is created by the parent.
        if (viewType == TYPE_SPECIALIST) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.specialist_list_item, parent, false);
            SpecialistItemAdapterViewHolder vhSpecialist = MediktorApp.getInstance().getNewInstance(SpecialistItemAdapterViewHolder.class, new Object[]{v, context});
            vh = vhSpecialist;
        } else if (viewType == TYPE_SPECIALIST_EMPTY) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_empty, parent, false);
            WhatIsTheMatterViewHolder vhEmpty = MediktorApp.getInstance().getNewInstance(WhatIsTheMatterViewHolder.class, new Object[]{v});
            vh = vhEmpty;
        } else {
            vh = super.onCreateViewHolder(parent, viewType);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The parent binds first, and the branch below is chosen by holder class.
        super.onBindViewHolder(holder, position);

        if (holder instanceof WhatIsTheMatterViewHolder) {
            WhatIsTheMatterViewHolder h = (WhatIsTheMatterViewHolder)holder;
            h.setItem(R.string.doctors_not_found, R.drawable.mdk_ico_search_error);
        } else if (holder instanceof SpecialistItemAdapterViewHolder) {
            SpecialistItemAdapterViewHolder h = (SpecialistItemAdapterViewHolder)holder;
            // Uses the position directly as the list index because no header rows come before the
            // specialists, so position 0 binds items[0].
            h.setItem(items.get(position));

        }

    }

    /**
     * Does nothing, so no further page is requested from this adapter.
     */
    @Override
    public void getNextPage() {
    }

    @Override
    public int getItemViewType(int position) {

        // An empty list makes every position the empty-result row, and getItemCount limits that to
        // exactly one position.
        if ( (items!=null) && (items.size() == 0) ) {
            return TYPE_SPECIALIST_EMPTY;
        } else if ( (items!=null) && ((position-2)<items.size()) ) {
            return TYPE_SPECIALIST;
        } else {
            return super.getItemViewType(position);
        }

    }

    @Override
    public int getItemCount() {
        // The parent's count is used only while no list has been set. Once a list exists it
        // replaces that count: 1 for an empty list (the message row) or the list size otherwise.
        int items = super.getItemCount();

        if (this.items != null) {
            if (this.items.size()==0) {
                items = 1; // Hay que incluir la fila con mensaje (no se han encontrado especialistas).
            } else {
                items = this.items.size();
            }
        }
        return items;
    }

    public void setDescription(CharSequence description) {
        sectionDescription = description.toString();
    }


}
