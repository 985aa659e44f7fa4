/*
 * Keeps the current user and a missing-data flag, and mirrors both into two text views built in
 * code. Setters may run before the view exists: refreshViews does nothing until onCreateView has
 * made the text views, and onCreateView then shows whatever was stored earlier. The flag changes
 * only in checkObligatoryStatementResponses, so a newly set user keeps the last computed flag
 * until that check runs again.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

/**
 * A user's profile data: the name, and a call to complete the profile while its obligatory
 * data (the birth date) is missing.
 */
public class UserDetailProfileDataFragment extends GenericFragment {

    protected ExternUserVO externUser;
    protected boolean obligatoryDataMissing = false;
    protected TextView tvName;
    protected TextView tvMissing;

    public void setExternUser(ExternUserVO externUser) {
        this.externUser = externUser;
        refreshViews();
    }

    /**
     * A null profile keeps the user already held, but the views are still refreshed.
     */
    public void refreshData(ExternUserVO profile) {
        if (profile != null) {
            this.externUser = profile;
        }
        refreshViews();
    }

    /**
     * Notes whether the obligatory data is missing, and says so on screen.
     */
    public void checkObligatoryStatementResponses() {
        // With no user the flag is false, so the prompt stays hidden.
        obligatoryDataMissing = externUser != null && externUser.getBirthdate() == null;
        refreshViews();
    }

    @Override
    public String getTitle() {
        return Utils.getText("tmk61");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        tvName = new TextView(inflater.getContext());
        tvMissing = new TextView(inflater.getContext());
        layout.addView(tvName);
        layout.addView(tvMissing);
        refreshViews();
        return layout;
    }

    protected void refreshViews() {
        // tvName and tvMissing are created together in onCreateView, so one null check covers
        // both.
        if (tvName == null) {
            return;
        }
        tvName.setText(externUser != null ? externUser.getFullName() : "");
        tvMissing.setText(Utils.getText("complete_profile"));
        tvMissing.setVisibility(obligatoryDataMissing ? View.VISIBLE : View.GONE);
    }
}
