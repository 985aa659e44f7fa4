/*
 * Hosts the glossary fragment inside the generic single-activity layout, and lets that fragment
 * decide whether back closes the screen.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.GlosaryFragment;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * The glossary: the disease dictionary, searchable.
 */
public class GlosaryActivity extends GenericSingleActivity {

    /**
     * Set in onCreate from the result of navigateTo; a null value counts as allowing back.
     */
    protected GlosaryFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(GlosaryFragment.class), false);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when there is no fragment or its allowBack returns true;
        // otherwise the press is consumed.
        if (fragment == null || fragment.allowBack()) {
            super.onBackPressed();
        }
    }
}
