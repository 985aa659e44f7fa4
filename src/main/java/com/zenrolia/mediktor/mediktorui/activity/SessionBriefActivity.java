/*
 * Hosts the session-brief fragment inside the generic single-activity layout, and lets that
 * fragment decide whether the back key closes the screen.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.SessionBriefFragment;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * The brief of a symptom check (the "sessionId" extra), to read and share.
 */
public class SessionBriefActivity extends GenericSingleActivity {

    /**
     * Set in onCreate from the result of navigateTo; it stays null when that call returns null.
     */
    protected SessionBriefFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(SessionBriefFragment.class), false);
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
