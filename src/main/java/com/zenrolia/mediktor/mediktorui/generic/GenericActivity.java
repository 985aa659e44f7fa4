/*
 * Common base for the screens. initToolbar must run after a layout is set, because it looks up
 * whichever of the toolbar, app bar, collapsing toolbar and drawer the layout holds. navigateTo
 * swaps fragments into content_frame and takes the title from a GenericFragment.
 * checkListOfPermisions maps numeric codes to Android permissions and requests only the missing
 * ones. The screen is the app's current activity while resumed, runs updateData on every resume,
 * and leaves the message bus when destroyed.
 */
package com.zenrolia.mediktor.mediktorui.generic;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

import java.util.ArrayList;
import java.util.List;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;
import quatavel.controller.RFMessageReceiver;
import quatavel.controller.RFMessageSubscriptionParams;
import quatavel.controller.RFThreadExecutionMode;

/**
 * Base of the library's screens: an optional toolbar and drawer from the layout, a fragment
 * container (content_frame), the bus receiver that subclasses fill in, and the permission codes
 * the screens ask for (204 camera, 205 microphone, 206 storage, 208 location).
 */
public class GenericActivity extends AppCompatActivity implements RFMessageReceiver, AppBarLayout.OnOffsetChangedListener {

    /**
     * Each of these stays null when the layout lacks that view, and every use in this class checks
     * for null.
     */
    protected Toolbar tbDrawerMenuBar;
    protected AppBarLayout ablToolbarLayout;
    protected CollapsingToolbarLayout ctlCollapseToolbarLayout;
    protected DrawerLayout mDrawerLayout;
    protected Fragment currentFragment;

    public GenericActivity() {
        super();
    }

    /**
     * Takes the toolbar, app bar and drawer that the layout holds (any may be absent), sets the
     * toolbar as the action bar and shows the up arrow when the screen can go back.
     */
    protected void initToolbar() {
        tbDrawerMenuBar = findViewById(R.id.tbDrawerMenuBar);
        ablToolbarLayout = findViewById(R.id.ablToolbarLayout);
        View ctl = findViewById(R.id.ctlCollapseToolbarLayout);
        // The instanceof checks leave the field null both when the view is absent and when it is
        // another type, instead of failing on a cast.
        if (ctl instanceof CollapsingToolbarLayout) {
            ctlCollapseToolbarLayout = (CollapsingToolbarLayout) ctl;
        }
        View drawer = findViewById(R.id.drawer_layout);
        if (drawer instanceof DrawerLayout) {
            mDrawerLayout = (DrawerLayout) drawer;
        }
        if (tbDrawerMenuBar != null) {
            setSupportActionBar(tbDrawerMenuBar);
            ActionBar bar = getSupportActionBar();
            if (bar != null) {
                // A subclass whose isBackAble returns false gets no up arrow, and
                // onOptionsItemSelected ignores the home item for it.
                bar.setDisplayHomeAsUpEnabled(isBackAble());
            }
        }
        if (ablToolbarLayout != null) {
            ablToolbarLayout.addOnOffsetChangedListener(this);
        }
    }

    public boolean isBackAble() {
        return true;
    }

    public void setDrawerEnabled(boolean enabled) {
        if (mDrawerLayout != null) {
            // Locked closed keeps the drawer shut, even against a swipe.
            mDrawerLayout.setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setSubtitle(subtitle);
        }
    }

    /**
     * Creates the fragment, hands it this screen's extras as arguments and shows it in
     * content_frame. addToBackStack keeps the shown one reachable with back.
     */
    public <J extends Fragment> J navigateTo(Class<J> fragmentClass, boolean addToBackStack) {
        J fragment = MediktorApp.getInstance().getNewInstance(fragmentClass);
        return navigateTo(fragment, addToBackStack);
    }

    public <J extends Fragment> J navigateTo(J fragment, boolean addToBackStack) {
        if (fragment == null) {
            return null;
        }
        // Arguments already set are kept. Otherwise the fragment gets a copy of the intent extras,
        // so changing its arguments does not touch the intent.
        if (fragment.getArguments() == null && getIntent() != null && getIntent().getExtras() != null) {
            fragment.setArguments(new Bundle(getIntent().getExtras()));
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment);
        if (addToBackStack) {
            // The back-stack entry is named after the fragment's class.
            transaction.addToBackStack(fragment.getClass().getName());
        }
        // commit only schedules the swap. currentFragment and the title are set before the
        // fragment is attached, so getTitle can rely only on the fragment's arguments.
        transaction.commit();
        currentFragment = fragment;
        if (fragment instanceof GenericFragment) {
            setTitle(((GenericFragment) fragment).getTitle());
        }
        return fragment;
    }

    /**
     * Asks, under requestCode, for the permissions behind the codes that are not granted yet.
     */
    public void checkListOfPermisions(int requestCode, int... permissionCodes) {
        List<String> missing = new ArrayList<>();
        for (int code : permissionCodes) {
            String permission = permissionForCode(code);
            // Unknown codes map to null and are skipped, duplicates are asked once, and granted
            // permissions are left out. For codes (204, 205, 205) with the camera already granted,
            // only RECORD_AUDIO is requested.
            if (permission != null && !missing.contains(permission)
                    && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When everything is granted, no request is made, so no permission result arrives for this
        // requestCode.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        }
    }

    protected String permissionForCode(int code) {
        switch (code) {
            case 204:
                return Manifest.permission.CAMERA;
            case 205:
                return Manifest.permission.RECORD_AUDIO;
            case 206:
                return Manifest.permission.READ_EXTERNAL_STORAGE;
            case 208:
                return Manifest.permission.ACCESS_FINE_LOCATION;
            default:
                return null;
        }
    }

    @Override
    protected void onResume() {
        // Set before super.onResume, so this screen is already current while its fragments resume.
        MediktorApp.getInstance().setCurrentActivity(this);
        super.onResume();
        updateData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The slot is cleared only if it still holds this screen. If another screen has already
        // taken it, that screen stays current.
        if (MediktorApp.getInstance().getCurrentActivity() == this) {
            MediktorApp.getInstance().setCurrentActivity(null);
        }
    }

    @Override
    protected void onDestroy() {
        // Leaves the bus, so a destroyed screen gets no more messages.
        RFMessageBus.getInstance().removeSubscriber(this);
        if (ablToolbarLayout != null) {
            ablToolbarLayout.removeOnOffsetChangedListener(this);
        }
        super.onDestroy();
    }

    public void updateData() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the toolbar acts like the back button.
        if (item.getItemId() == android.R.id.home && isBackAble()) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
    }

    @Override
    public void processMessageProgress(RFMessageNotifyParams params, RFMessage message) {
    }

    @Override
    public boolean isActive() {
        return !isFinishing();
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
