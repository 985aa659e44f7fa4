/*
 * Hosts the profile edit fragment and guards the back button. The flag is reset on every resume,
 * so a back press asks the fragment to show its save dialog instead of closing. Only after
 * setBack(true) does a back press close the activity.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.os.Bundle;

import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.fragment.ProfileEditFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericSingleActivity;

public class ProfileEditActivity extends GenericSingleActivity{
    private ProfileEditFragment fragment;
    /**
     * While false, a back press shows the save dialog, and only true lets the activity close.
     */
    private Boolean back = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
    }

    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.layout_activity_generic);
        initToolbar();

        // The fragment class comes from the app's extended-class lookup, so a configured subclass
        // can replace ProfileEditFragment.
        this.fragment = navigateTo(MediktorApp.getInstance().getExtendedClass(ProfileEditFragment.class), false);
    }

    @Override
    public void onResume() {
        // Reset on every resume, so an earlier setBack(true) never carries over to a later visit.
        back = false;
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

    @Override
    public void onBackPressed(){
        if (back)
            super.onBackPressed();
        else{
            // With no fragment the back press does nothing, and the activity stays open.
            if(fragment != null){
                fragment.showDialogSave();
            }
        }
    }

    public Boolean getBack() {
        return back;
    }

    public void setBack(Boolean back) {
        this.back = back;
    }

}
