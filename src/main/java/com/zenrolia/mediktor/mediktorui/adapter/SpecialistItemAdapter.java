/*
 * Lists connected specialists in a paged RecyclerView built on GenericRecyclerItemAdapter. Row 0
 * shows an HTML section description and row 1 a subheader separator. After those come either one
 * empty-result row or one row per extern user, followed by any rows the parent adapter adds. Pages
 * arrive through addItems or setItems, which clear the pending request. getNextPage builds the
 * next request from the filter lists and the last page's offset and count, hands it to
 * ExternUserBO, and sends nothing while a request is outstanding.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.model.vl.ExternUserVL;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.specialists.SpecialistItemAdapterViewHolder;
import com.zenrolia.mediktor.mediktorui.generic.GenericRecyclerItemAdapter;

import java.util.List;

public class SpecialistItemAdapter extends GenericRecyclerItemAdapter<RecyclerView.ViewHolder>{

    protected Context context;

    public SpecialistItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Raw text for the header row; it is parsed as HTML each time the header is bound.
     */
    private String sectionDescription = "";
    /**
     * When true, the header description is hidden at bind time.
     */
    private boolean filters = false;

    /**
     * Copied into each new request by getNextPage.
     */
    private List<String> obligatoryCategoriesFilter;
    private List<String> specialtiesFilter;
    private List<String> productsFilter;
    private List<String> searchFilter;

    /**
     * Every page received so far, in arrival order. While it is null, getItemCount adds no
     * specialist rows at all, not even the empty-result row.
     */
    private ExternUserVL items;
    /**
     * Most recent page; getNextPage derives the next offset and count from it.
     */
    private ExternUserVL lastAddedItems;
    /**
     * Pending request, set by getNextPage and cleared by addItems or setItems; while it is set,
     * further getNextPage calls do nothing.
     */
    private ExternUserVL lastRequest;

    /**
     * View types this adapter builds itself; any other type from getItemViewType comes from the
     * parent and is created there.
     */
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
     * Appends one page and reopens fetching by clearing lastRequest. The page's own count decides
     * paging: 3 entries against a count of 5 turns further pages off, while a full page of 5 keeps
     * them on.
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
     * Replaces the whole list and always allows more pages, unlike addItems, which checks for a
     * short page. Passing null makes the next getNextPage start over at offset 0 with count 5.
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

        // Each known type inflates its own layout; unknown types are delegated to the parent so
        // that its rows are created there.
        if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_htmlcontent, parent, false);
            HtmlContentViewHolder vhHeader = MediktorApp.getInstance().getNewInstance(HtmlContentViewHolder.class, new Object[]{v});
            vh = vhHeader;
        } else if (viewType == TYPE_HEADER_SEP) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_subheader_separator, parent, false);
            TextView tvSubHeader = (TextView) v.findViewById(R.id.tvSubHeader);
            SubHeaderViewHolder vhSubHeader = MediktorApp.getInstance().getNewInstance(SubHeaderViewHolder.class, new Object[]{v});
            vh = vhSubHeader;
        } else if (viewType == TYPE_SPECIALIST) {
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
        // The parent binds first, and the branch below is chosen by holder class rather than by
        // view type.
        super.onBindViewHolder(holder, position);

        if (holder instanceof HtmlContentViewHolder) {
            HtmlContentViewHolder h = (HtmlContentViewHolder)holder;

            h.tvSubHeader.setText(Utils.trimLF(Utils.fromHtml(sectionDescription)));
            if (filters) {
                h.tvSubHeader.setVisibility(View.GONE);
            } else {
                h.tvSubHeader.setVisibility(View.VISIBLE);
            }

            // setTextAppearance(int) exists only from API 23; older releases need the overload
            // that takes a Context.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                h.tvSubHeader.setTextAppearance(MediktorApp.getInstance().getAppContext(),R.style.FontStyle_H4);
            } else {
                h.tvSubHeader.setTextAppearance(R.style.FontStyle_H4);
            }
            h.tvSubHeader.setGravity(Gravity.CENTER_HORIZONTAL);
            h.tvSubHeader.setTypeface(null, Typeface.NORMAL);
            // Appearance, gravity, typeface and background are set again on every bind because
            // RecyclerView reuses holders.
            h.rootView.setBackgroundColor(MediktorApp.getInstance().getAppContext().getResources().getColor(R.color.GR5));

        } else if (holder instanceof SubHeaderViewHolder) {
            SubHeaderViewHolder h = (SubHeaderViewHolder)holder;
            h.tvSubHeader.setText(Utils.getText("texto_consulta_especialistas_conectados"));
            if (filters) {
                h.vSeparator.setVisibility(View.GONE);
                h.tvSubHeader.setVisibility(View.GONE);
            } else {
                h.vSeparator.setVisibility(View.GONE);
                h.tvSubHeader.setVisibility(View.GONE);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                h.tvSubHeader.setTextAppearance(MediktorApp.getInstance().getAppContext(),R.style.FontStyle_H4);
            } else {
                h.tvSubHeader.setTextAppearance(R.style.FontStyle_H4);
            }
            h.tvSubHeader.setGravity(Gravity.CENTER_HORIZONTAL);
            h.tvSubHeader.setTypeface(null, Typeface.NORMAL);
            h.rootView.setBackgroundColor(MediktorApp.getInstance().getAppContext().getResources().getColor(R.color.GR5));

        } else if (holder instanceof WhatIsTheMatterViewHolder) {
            WhatIsTheMatterViewHolder h = (WhatIsTheMatterViewHolder)holder;
            // Used only when a list has been loaded but holds nothing, at position 2.
            h.setItem(Utils.getText("texto_consulta_especialista_ningun_conectado"), R.drawable.mdk_ico_search_error);
        } else if (holder instanceof SpecialistItemAdapterViewHolder) {
            SpecialistItemAdapterViewHolder h = (SpecialistItemAdapterViewHolder)holder;
            // Subtracts the two header rows, so position 2 binds items[0] and position 5 binds
            // items[3].
            h.setItem(items.get(position-2));

        }

    }

    public int getNumSpecialists() {
        return 1;
    }

    @Override
    public void getNextPage() {

        // Only one request is in flight at a time, so repeated calls while waiting for a page do
        // nothing.
        if (lastRequest == null) {
            lastRequest = new ExternUserVL();
            lastRequest.setSpecialtiesFilter(specialtiesFilter);
            lastRequest.setProductsFilter(productsFilter);
            lastRequest.setObligatoryCategoriesFilter(obligatoryCategoriesFilter);
            if (searchFilter != null) {
                // Only the first search term is sent.
                lastRequest.setSearchFilter(searchFilter.get(0));
            }

            // The next page continues where the last one stopped: a last page with offset 10 and
            // count 5 yields offset 15 and count 5. With no page yet, the request starts at offset
            // 0 with 5 entries.
            if (lastAddedItems!=null) {
                lastRequest.setCount(lastAddedItems.getCount());
                lastRequest.setOffset(lastAddedItems.getOffset()+lastAddedItems.getCount());
            } else {
                lastRequest.setCount(5);
                lastRequest.setOffset(0);
            }

            ExternUserBO boSpecialist = MediktorApp.getBO(ExternUserBO.class);
            boSpecialist.doGetExternUserList(lastRequest);
        }
    }

    @Override
    public int getItemViewType(int position) {

        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == 1) {
            return TYPE_HEADER_SEP;
        } else if ( (items!=null) && (items.size() == 0) && (position == 2) ) {
            return TYPE_SPECIALIST_EMPTY;
        } else if ( (items!=null) && ((position-2)<items.size()) ) {
            return TYPE_SPECIALIST;
        } else {
            return super.getItemViewType(position);
        }

    }

    @Override
    public int getItemCount() {
        // Starts with the two header rows, adds the parent's rows, then adds one message row for
        // an empty list or one row per specialist; for example, 3 specialists and 1 parent row
        // give 6.
        int items = 2;

        items += super.getItemCount();
        if (this.items != null) {
            if (this.items.size()==0) {
                items++; // Hay que incluir la fila con mensaje (no se han encontrado especialistas).
            } else {
                items += this.items.size();
            }
        }
        return items;
    }

    /**
     * toString is called directly, so a null description throws.
     */
    public void setDescription(CharSequence description) {
        sectionDescription = description.toString();
    }

    /**
     * Only stores the flag; the header's visibility changes at the next bind, so the caller must
     * notify the adapter.
     */
    public void setFilters(boolean filters) {
        this.filters = filters;
    }
}
