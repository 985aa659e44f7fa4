/*
 * Hosts the condition-detail fragment inside the generic single-activity layout, and lets that
 * fragment decide whether the back key closes the screen.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.ConclusionDetailFragment;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * The detail of a condition (the "conclusion" extra): its description, symptoms, triggers and specialties.
 */
public class ConclusionDetailActivity extends GenericSingleActivity {

    /**
     * Set in onCreate from the result of navigateTo; onBackPressed treats a null value as no
     * objection to leaving.
     */
    protected ConclusionDetailFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(ConclusionDetailFragment.class), false);
    }

    @Override
    public void onBackPressed() {
        // A null fragment, or one whose allowBack is true, gets the default back handling;
        // otherwise the press is ignored.
        if (fragment == null || fragment.allowBack()) {
            super.onBackPressed();
        }
    }
}
