package com.zenrolia.mediktor.mediktorui.generic;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;
import quatavel.controller.RFMessageReceiver;
import quatavel.controller.RFMessageSubscriptionParams;
import quatavel.controller.RFThreadExecutionMode;

/**
 * Base of the library's fragments: a bus receiver on the main thread whose updateData runs on
 * every resume, with an options menu and access to the hosting screen's toolbar.
 */
public class GenericFragment extends Fragment implements RFMessageReceiver {

    public GenericFragment() {
        super();
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateData();
    }

    @Override
    public void onDestroy() {
        RFMessageBus.getInstance().removeSubscriber(this);
        super.onDestroy();
    }

    public void updateData() {
    }

    /**
     * True lets the hosting screen close on back.
     */
    public boolean allowBack() {
        return true;
    }

    public String getTitle() {
        return null;
    }

    public GenericSingleActivity getSideMenuActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof GenericSingleActivity) {
            return (GenericSingleActivity) activity;
        }
        return null;
    }

    /**
     * The hosting screen's toolbar; a screen without one gives an empty toolbar, zero high.
     */
    public Toolbar getToolbar() {
        FragmentActivity activity = getActivity();
        View toolbar = activity != null ? activity.findViewById(R.id.tbDrawerMenuBar) : null;
        if (toolbar instanceof Toolbar) {
            return (Toolbar) toolbar;
        }
        return new Toolbar(activity != null ? activity : MediktorApp.getInstance().getAppContext());
    }

    public void setToolbarVisible(boolean visible) {
        FragmentActivity activity = getActivity();
        View bar = activity != null ? activity.findViewById(R.id.ablToolbarLayout) : null;
        if (bar == null && activity != null) {
            bar = activity.findViewById(R.id.tbDrawerMenuBar);
        }
        if (bar != null) {
            bar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows a new fragment of the class (or its registered extension) in the given container of
     * the hosting screen, with this fragment's arguments, and keeps this one on the back stack
     * when asked.
     */
    public <J extends Fragment> J navigateTo(Class<J> fragmentClass, boolean addToBackStack, int containerId) {
        J fragment = MediktorApp.getInstance().getNewInstance(fragmentClass);
        if (fragment == null || getActivity() == null) {
            return fragment;
        }
        if (fragment.getArguments() == null && getArguments() != null) {
            fragment.setArguments(new Bundle(getArguments()));
        }
        androidx.fragment.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction().replace(containerId, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();
        return fragment;
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
    }

    @Override
    public void processMessageProgress(RFMessageNotifyParams params, RFMessage message) {
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public int getPriority() {
        return 50;
    }

    @Override
    public RFMessageSubscriptionParams getDefaultSubscriptionParams() {
        return new RFMessageSubscriptionParams(RFThreadExecutionMode.MAINTHREAD_BLOCKING);
    }
}
