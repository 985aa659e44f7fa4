/*
 * Hosts the session valuation fragment in the generic single-fragment layout, as SettingsActivity
 * hosts its about page, and gives that fragment the final say on the back key.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.ValuationSessionFragment;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * Rating a finished chat: which condition the specialist concluded, and how it went.
 */
public class ValuationActivity extends GenericSingleActivity {

    protected ValuationSessionFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(ValuationSessionFragment.class), false);
    }

    @Override
    public void onBackPressed() {
        // With no fragment the back key works as usual. Otherwise the key is ignored whenever
        // allowBack returns false.
        if (fragment == null || fragment.allowBack()) {
            super.onBackPressed();
        }
    }
}
