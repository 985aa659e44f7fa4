/*
 * Sets up the generic single-fragment layout and toolbar, then shows the summary fragment, or an
 * app-provided subclass of it, by passing false to navigateTo. The fragment is kept so that a back
 * press reaches the activity only when there is no fragment or the fragment allows it.
 */
package com.zenrolia.mediktor.evaluatorlib.view.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.SessionSummaryV2Fragment;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * The result of a symptom check: recommendation, urgency, possible conditions and specialists.
 */
public class SessionSummaryV2Activity extends GenericSingleActivity {

    protected SessionSummaryV2Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(SessionSummaryV2Fragment.class), false);
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || fragment.allowBack()) {
            super.onBackPressed();
        }
    }
}
