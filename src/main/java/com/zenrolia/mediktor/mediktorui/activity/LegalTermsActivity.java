/*
 * Shows one legal-text fragment inside the generic single-activity layout, and lets that fragment
 * decide whether the back key closes the screen.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.fragment.LegalTermsFragment;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * A legal text (terms or privacy) named by the extras nameTmk and bodyTmk.
 */
public class LegalTermsActivity extends GenericSingleActivity {

    /**
     * Set in onCreate from the result of navigateTo; onBackPressed treats null as no objection to
     * leaving.
     */
    protected LegalTermsFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(LegalTermsFragment.class), false);
    }

    @Override
    public void onBackPressed() {
        // Without a fragment, or when its allowBack is true, the default back handling runs;
        // otherwise the press is swallowed.
        if (fragment == null || fragment.allowBack()) {
            super.onBackPressed();
        }
    }
}
