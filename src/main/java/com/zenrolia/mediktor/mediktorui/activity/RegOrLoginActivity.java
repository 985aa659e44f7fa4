/*
 * Hosts the sign-in-or-register fragment inside the generic single-activity layout, and lets that
 * fragment decide whether back closes the screen.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.RegOrLoginFragment;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * Sign in or register, by e-mail or Google.
 */
public class RegOrLoginActivity extends GenericSingleActivity {

    /**
     * Set in onCreate from the result of navigateTo; onBackPressed treats null as allowing back.
     */
    protected RegOrLoginFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(RegOrLoginFragment.class), false);
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only without a fragment or when its allowBack returns true;
        // otherwise the press is consumed.
        if (fragment == null || fragment.allowBack()) {
            super.onBackPressed();
        }
    }
}
