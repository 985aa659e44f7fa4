/*
 * Hosts the about fragment in the generic single-fragment layout and lets it decide whether the
 * back key closes the screen. The fragment class is resolved through MediktorApp.getExtendedClass
 * rather than named directly.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.AboutFragment;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * The library's settings: version, terms and privacy.
 */
public class SettingsActivity extends GenericSingleActivity {

    protected AboutFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        // The fragment that navigateTo returns is kept here so that onBackPressed can ask it
        // whether to allow back.
        fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(AboutFragment.class), false);
    }

    @Override
    public void onBackPressed() {
        // A null fragment leaves the default back behaviour in place. Otherwise the key is ignored
        // whenever allowBack returns false.
        if (fragment == null || fragment.allowBack()) {
            super.onBackPressed();
        }
    }
}
