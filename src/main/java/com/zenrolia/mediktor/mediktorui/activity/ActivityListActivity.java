/*
 * Hosts the recent-consultations list as a single fragment inside the generic activity layout, and
 * lets that fragment decide whether the back key closes the screen.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.ActivityListFragment;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * The user's recent consultations: open chats and past symptom checks.
 */
public class ActivityListActivity extends GenericSingleActivity {

    /**
     * Set in onCreate from the result of navigateTo; it stays null when that call returns null.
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
        // A null fragment, or one whose allowBack is true, falls through to the default back
        // handling; otherwise the press is swallowed.
        if (fragment == null || fragment.allowBack()) {
            super.onBackPressed();
        }
    }
}
