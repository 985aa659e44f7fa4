/*
 * Lists every specialty in a vertical RecyclerView that is built in code and added to the generic
 * layout's content frame. onCreate only wires an empty adapter. The items arrive in updateData,
 * which reads them from SpecialtyBO and redraws the whole list.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.business.SpecialtyBO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.SpecialtiesAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * The specialties; one with a description opens its section and specialists.
 */
public class SpecActivity extends GenericSingleActivity {

    protected SpecialtiesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        setTitle(Utils.getText("specialties"));
        // The list is created in code rather than inflated, so it has no id, and it is placed in
        // the content frame below.
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is built through getNewInstance with this activity as its one constructor
        // argument, so the adapter class must accept it.
        adapter = MediktorApp.getInstance().getNewInstance(SpecialtiesAdapter.class, new Object[]{this});
        list.setAdapter(adapter);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(list);
    }

    @Override
    public void updateData() {
        super.updateData();
        // Replaces all the items at once and calls notifyDataSetChanged, so every row is rebound
        // on each update. The adapter is set in onCreate, so updateData must not reach this line
        // before onCreate has run.
        adapter.setItems(MediktorApp.getBO(SpecialtyBO.class).getAllSpecialtys());
        adapter.notifyDataSetChanged();
    }
}
