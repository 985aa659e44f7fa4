/*
 * Lists the specialists recommended by one symptom check. The session arrives as JSON in the
 * "currentSections" extra and is parsed into a SessionVO. The extern user list from its
 * conclusions feeds a SpecialistsSummaryAdapter, which is shown in a RecyclerView built in code.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.SpecialistsSummaryAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * Every specialist recommended for a symptom check (the session in "currentSections").
 */
public class AllSpecialistsSummaryActivity extends GenericSingleActivity {

    /**
     * Built through getNewInstance, so a registered extension of the adapter can take its place;
     * this activity is its only constructor argument.
     */
    protected SpecialistsSummaryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        setTitle(Utils.getText("texto_especialistas_recomendados"));
        // The list is created in code and added to content_frame, which findViewById can only find
        // after setContentView has inflated the generic layout.
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = MediktorApp.getInstance().getNewInstance(SpecialistsSummaryAdapter.class, new Object[]{this});
        list.setAdapter(adapter);
        ((FrameLayout) findViewById(R.id.content_frame)).addView(list);
        String json = getIntent().getStringExtra("currentSections");
        // A missing extra, a null parse result or a session without conclusions leaves the adapter
        // empty, and no error is shown.
        if (json != null) {
            SessionVO session = Utils.fromJson(json, SessionVO.class);
            if (session != null && session.getSessionConclusions() != null) {
                adapter.setItems(session.getSessionConclusions().getExternUserList());
                adapter.notifyDataSetChanged();
            }
        }
    }
}
