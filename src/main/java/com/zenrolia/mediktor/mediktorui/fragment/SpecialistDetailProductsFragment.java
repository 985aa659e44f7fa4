/*
 * Shows a specialist's products: the plain list on their own profile, and the tap-to-buy list
 * otherwise. The specialist and the profile flag come from the two-argument constructor. After the
 * system recreates the fragment through the no-argument constructor, they come from the arguments
 * it saved. setExternUser refreshes the list whenever the view exists.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.control.SpecialistProductsDetailBuyView;
import com.zenrolia.mediktor.mediktorui.control.SpecialistProductsDetailView;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

/**
 * A specialist's products; on the specialist's own profile (editable) they are only listed.
 */
public class SpecialistDetailProductsFragment extends GenericFragment {

    protected ExternUserVO externUser;
    protected boolean ownProfile;
    protected SpecialistProductsDetailView productsView;

    /**
     * The system uses this constructor to recreate the fragment, and onCreate then restores the
     * fields from the arguments.
     */
    public SpecialistDetailProductsFragment() {
        super();
    }

    public SpecialistDetailProductsFragment(ExternUserVO externUser, boolean ownProfile) {
        super();
        this.externUser = externUser;
        this.ownProfile = ownProfile;
        // Kept in the arguments too, which the system hands back when it recreates the fragment.
        Bundle arguments = new Bundle();
        arguments.putSerializable("externUser", externUser);
        arguments.putBoolean("ownProfile", ownProfile);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only while externUser is unset, so values passed to the constructor of this
        // same instance are not overwritten.
        if (externUser == null && getArguments() != null) {
            externUser = (ExternUserVO) getArguments().getSerializable("externUser");
            ownProfile = getArguments().getBoolean("ownProfile");
        }
    }

    public void setExternUser(ExternUserVO externUser) {
        this.externUser = externUser;
        if (productsView != null) {
            productsView.setExternUser(externUser);
        }
    }

    @Override
    public String getTitle() {
        return Utils.getText("products");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The row behaviour is fixed when the view is built. A later change to ownProfile only
        // takes effect in a new view.
        productsView = ownProfile ? new SpecialistProductsDetailView(inflater.getContext())
                : new SpecialistProductsDetailBuyView(inflater.getContext());
        productsView.setExternUser(externUser);
        return productsView;
    }
}
