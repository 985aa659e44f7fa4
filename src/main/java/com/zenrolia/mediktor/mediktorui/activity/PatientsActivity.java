/*
 * Hosts the same ActivityListFragment as the recent-consultations screen inside the generic
 * layout. This class passes nothing different to it, and lets the fragment decide whether back
 * closes the screen.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.ActivityListFragment;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * A professional's patients, with their consultations.
 */
public class PatientsActivity extends GenericSingleActivity {

    /**
     * Set in onCreate from the result of navigateTo; null counts as allowing back.
     */
    protected ActivityListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(ActivityListFragment.class), false);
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
