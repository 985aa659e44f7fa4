/*
 * Puts the validation fragment into the generic single-fragment layout and lets that fragment
 * decide whether the back key may leave the screen.
 */
package com.zenrolia.mediktor.evaluatorlib.view.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.evaluatorlib.view.fragment.ValidationFragment;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

/**
 * Confirms the symptoms recognised in the user's text before the questions start.
 */
public class ValidationActivity extends GenericSingleActivity {

    protected ValidationFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_generic);
        initToolbar();
        // getExtendedClass lets an app-registered subclass of ValidationFragment be shown instead.
        // The returned instance is kept so that back presses can consult it.
        fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(ValidationFragment.class), false);
    }

    @Override
    public void onBackPressed() {
        // With no fragment yet, back works as usual. Otherwise the fragment decides, and a false
        // from allowBack keeps the screen open.
        if (fragment == null || fragment.allowBack()) {
            super.onBackPressed();
        }
    }
}
