/*
 * Shows the about screen: it sets the generic activity layout, sets up the toolbar and navigates
 * to the about fragment.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.fragment.AboutFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

public class AboutActivity extends GenericSingleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
    }

    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.layout_activity_generic);

        initToolbar();
        // The fragment class is resolved through getExtendedClass instead of being used directly.
        navigateTo(MediktorApp.getInstance().getExtendedClass(AboutFragment.class), false);
    }

    /**
     * onResume, onPause and updateData only delegate to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void updateData() {

        super.updateData();
    }
}
