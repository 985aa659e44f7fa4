/*
 * Hosts a tab bar and a ViewPager whose pages come from GlosaryPagerAdapter, which is built with
 * the child fragment manager. onCreate enables the options menu. Each onResume records a page view
 * and runs updateData, which through checkData refreshes or recreates the pager adapter and then
 * links the tabs to the pager. onPause removes the fragment from the message bus.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.adapter.GlosaryPagerAdapter;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import quatavel.controller.RFMessageBus;

public class GlosaryFragment extends GenericFragment {

    TabLayout tlGlosaryTabs;
    ViewPager vpGlosaryData;
    GlosaryPagerAdapter gpaAdapter;

    // -----------------------------------------------------------------------------------------------------------------
    // GenericFragment methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Inflate the layout for this fragment */
        View currentView;
        currentView = inflater.inflate(R.layout.layout_glosary, container, false);

		// View pager
        vpGlosaryData = (ViewPager) currentView.findViewById(R.id.vpGlosaryData);

		//Tabs
        tlGlosaryTabs = currentView.findViewById(R.id.tlGlosaryTabs);

        if(tlGlosaryTabs != null)
            tlGlosaryTabs.setTabTextColors(ContextCompat.getColor(getContext(), R.color.Blanco), ContextCompat.getColor(getContext(), R.color.Blanco));

        // Create adapter and set to viewPager
        gpaAdapter = MediktorApp.getInstance().getNewInstance(GlosaryPagerAdapter.class, new Object[]{getChildFragmentManager()});
        vpGlosaryData.setAdapter(gpaAdapter);

        return currentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        // updateData runs before super.onResume, so the pager adapter is refreshed each time the
        // screen comes back.
        MediktorApp.getInstance().TrackPage("/PreDiagnostico");

        this.updateData();

        super.onResume();
    }

    @Override
    public void onPause() {
        RFMessageBus.getInstance().removeSubscriber(this);

        super.onPause();
    }

    // -----------------------------------------------------------------------------------------------------------------
    // GenericFragment methods

    @Override
    public void updateData() {
        super.updateData();

        checkData();
    }

    @Override
    public String getTitle(){
        // Title text is looked up by key through Utils.getText.
        return Utils.getText("tmk372");
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Class methods
    protected void checkData(){
        // An existing adapter is refreshed with set(); otherwise a new one is created and attached
        // to the pager.
        if(gpaAdapter != null) {
            gpaAdapter.set();
            gpaAdapter.notifyDataSetChanged();
        }
        else {
            gpaAdapter = MediktorApp.getInstance().getNewInstance(GlosaryPagerAdapter.class, new Object[]{getChildFragmentManager()});
            vpGlosaryData.setAdapter(gpaAdapter);
            gpaAdapter.notifyDataSetChanged();
        }

        // Attach the tabs to the pager once the layout is ready
        tlGlosaryTabs.post(new Runnable() {
            @Override
            public void run() {
                tlGlosaryTabs.setupWithViewPager(vpGlosaryData);

            }
        });
    }
}
