/*
 * Shows history entries in a list that grows with each addItems call. Entries are gathered in
 * items and handed, with the user id, to the adapter whenever one exists. Entries that arrive
 * before the view is created are kept and given to the new adapter in onCreateView.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vl.HistoryVL;
import com.zenrolia.mediktor.lib.model.vo.GenericVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.adapter.ActivitiesAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's past consultations, as they arrive.
 */
public class HistoryFragment extends com.zenrolia.mediktor.mediktorui.generic.GenericFragment {

    protected String externUserId;
    protected final List<GenericVO> items = new ArrayList<>();
    protected ActivitiesAdapter adapter;

    public void setExternUserId(String externUserId) {
        this.externUserId = externUserId;
    }

    /**
     * Entries are appended and never replaced, so a batch delivered twice is listed twice. A null
     * batch only refreshes the adapter.
     */
    public void addItems(HistoryVL history) {
        if (history != null) {
            items.addAll(history);
        }
        if (adapter != null) {
            adapter.setItems(items, externUserId);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTitle() {
        return Utils.getText("tmk273");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Each view creation makes a new adapter through the app's factory and gives it the whole
        // list gathered so far.
        adapter = MediktorApp.getInstance().getNewInstance(ActivitiesAdapter.class);
        adapter.setItems(items, externUserId);
        list.setAdapter(adapter);
        return list;
    }
}
