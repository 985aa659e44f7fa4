/*
 * Hosts the home screen: a drawer side menu, a home fragment and a badge that counts
 * notifications. onResume subscribes to message and user updates, then tries a deep link; if none
 * is handled, it may route to the first-run intro, the legal screen or the onboarding screen. Side
 * menu choices open activities. The activity list and the profile require login, and the choice is
 * resumed in onActivityResult after a successful login. onPause drops all of this activity's bus
 * subscriptions.
 */
package com.zenrolia.mediktor.mediktorui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.model.vl.MessageVL;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.MessageVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.control.MKHomeSideMenuNavigationView;
import com.zenrolia.mediktor.mediktorui.fragment.MKHomeFragment;
import com.zenrolia.mediktor.mediktorui.generic.GenericActivity;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;

public class MKHomeActivity extends GenericActivity {

    /**
     * Request codes used to resume the chosen action after RegOrLoginActivity returns.
     */
    protected static final int ACTIVITY_RESULT_CHAT = 2;
    protected static final int ACTIVITY_RESULT_PROFILE = 3;

    protected MKHomeSideMenuNavigationView nvView;
    protected SharedPreferences prefs;
    protected TextView tvNotifications;
    protected View separatorView;

    /**
     * When true, the view intro is also shown on devices below API 22.
     */
    protected boolean forceViewIntroToAllDevices = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(savedInstanceState);
        // Assigned after initView, which does not use it; onResume, which reads it, runs later.
        prefs = getSharedPreferences("com.zenrolia.mediktor", MODE_PRIVATE);
    }

    protected void initView(Bundle savedInstanceState) {

        setContentView(R.layout.layout_activity_home);

        initToolbar();
        initSeparator();
        initSideMenu();

        MKHomeFragment fr = MediktorApp.getInstance().getNewInstance(MKHomeFragment.class);

        // The fragment's call-to-action callback opens AutoReplaceActivity through
        // callToActionClicked.
        fr.setCtaCallback(()->{this.callToActionClicked();});

        navigateTo(fr, false);

        updateNavigation();
    }

    /**
     * checkBadgeNumber(false) supplies the count; the badge is shown only for counts above 0, e.g.
     * 3 shows "3" and 0 hides it.
     */
    protected void updateNavigation(){

        nvView.updateData();

        long count = nvView.checkBadgeNumber(false);
        tvNotifications.setVisibility(count > 0?View.VISIBLE:View.GONE);
        tvNotifications.setText(String.valueOf(count));

    }

    @Override
    public void onResume() {
        super.onResume();

        MessageVO.addSubscriberForClass(MessageVO.class, this);
        MessageVL.addSubscriberForClass(MessageVL.class, this);
        ExternUserVO.addSubscriberForClass(ExternUserVO.class, this);

        // A handled deep link skips the first-run, legal and onboarding routing.
        if (!loadIntent()) {
            navigateToMediktorOnBoardingAndLegal();
        }
        updateNavigation();
    }

    @Override
    public void onPause() {

        // Unsubscribes this activity from the bus, undoing the three subscriptions made in
        // onResume.
        RFMessageBus.getInstance().removeSubscriber(this);

        super.onPause();
    }

    @Override
    public void updateData() {

        super.updateData();

    }

    @Override
    protected void initToolbar() {
        // Toolbar and drawer fields are assigned before the base setup runs so it sees them set.
        tbDrawerMenuBar = (Toolbar) findViewById(R.id.tbDrawerMenuBar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        super.initToolbar();

        setDrawerEnabled(true);

        if (tbDrawerMenuBar != null) {
            setSupportActionBar(tbDrawerMenuBar);

            tbDrawerMenuBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toolbar's navigation button toggles the drawer on the start side.
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }
            });
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a closed drawer lets the default back handling
        // run.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    protected void initSideMenu() {

        tvNotifications = findViewById(R.id.tvNotifications);
        nvView = (MKHomeSideMenuNavigationView) findViewById(R.id.nvView);
        // resultCode stays -1 for a plain start; a positive code means the target is the login
        // screen and the result is awaited.
        nvView.setDelegate((sideMenuType) -> {

            Intent i = null;
            int resultCode = -1;

            if (sideMenuType == MKHomeSideMenuNavigationView.SelectedMenuItemType.ACTIVITY) {

                // Without login, RegOrLoginActivity opens with showWarning 1 and the chat request
                // code, so onActivityResult can open the activity list afterwards.
                if (!MediktorCoreApp.getInstance().isAuthenticatedUser()) {

                    i = new Intent(MKHomeActivity.this, MediktorApp.getInstance().getExtendedClass(RegOrLoginActivity.class));
                    i.putExtra("showWarning", 1);
                    resultCode = MKHomeActivity.ACTIVITY_RESULT_CHAT;

                } else {
                    i = new Intent(MKHomeActivity.this, MediktorApp.getInstance().getExtendedClass(ActivityListActivity.class));
                }

            } else if (sideMenuType == MKHomeSideMenuNavigationView.SelectedMenuItemType.GLOSSARY) {

                i = new Intent(MKHomeActivity.this, MediktorApp.getInstance().getExtendedClass(GlosaryActivity.class));

            } else if (sideMenuType == MKHomeSideMenuNavigationView.SelectedMenuItemType.SETTINGS) {

                i = new Intent(MKHomeActivity.this, MediktorApp.getInstance().getExtendedClass(SettingsActivity.class));

            } else if (sideMenuType == MKHomeSideMenuNavigationView.SelectedMenuItemType.SPECIALIST) {

                i = new Intent(MKHomeActivity.this, MediktorApp.getInstance().getExtendedClass(SpecActivity.class));

            } else if (sideMenuType == MKHomeSideMenuNavigationView.SelectedMenuItemType.PROFILE) {

                // Same pattern for the profile: showWarning 2 and the profile request code; a
                // logged-in user goes straight to NewEditProfileActivity with their extern user
                // id.
                if (!MediktorApp.getInstance().isAuthenticatedUser()) {

                    resultCode = ACTIVITY_RESULT_PROFILE;

                    i = new Intent(MKHomeActivity.this, MediktorApp.getInstance().getExtendedClass(RegOrLoginActivity.class));
                    i.putExtra("showWarning", 2);

                } else {

                    i = new Intent(MKHomeActivity.this, MediktorApp.getInstance().getExtendedClass(NewEditProfileActivity.class));
                    i.putExtra("externUserId", MediktorApp.getInstance().getExternUserId());
                }
            }

            // A menu type not matched above leaves i null, and nothing is started.
            if (i != null) {
                if (resultCode > 0) {
                    startActivityForResult(i, resultCode);
                } else {
                    startActivity(i);
                }
            }
        });
    }

    protected void initSeparator() {

        separatorView = findViewById(R.id.separatorView);
        // -1 is MATCH_PARENT, so the separator spans the full width with a height of 1 pixel.
        separatorView.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
    }

    @Override
    public void processMessage(RFMessageNotifyParams params, RFMessage message) {
        super.processMessage(params, message);

        // Any message list or message change refreshes the badge.
        if (message instanceof MessageVL || message instanceof MessageVO) {
            updateNavigation();
        }

        if (message instanceof ExternUserVO) {

            String messageUserId = ((ExternUserVO) message).getExternUserId();
            String sessionUserId = MediktorCoreApp.getInstance().getExternUserId();

            // User updates refresh the menu only when both ids are present and the update is for
            // the session's own user.
            if ((messageUserId != null) && (sessionUserId != null) && messageUserId.equals(sessionUserId)) {
                updateNavigation();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After a successful login, the choice made before login is continued, but only if the
        // user is now authenticated. The profile case opens NewEditProfileActivity here.
        if (resultCode == RESULT_OK && requestCode == ACTIVITY_RESULT_CHAT) {

            if (MediktorApp.getInstance().isAuthenticatedUser()) {

                Intent i = new Intent(MKHomeActivity.this, MediktorApp.getInstance().getExtendedClass(ActivityListActivity.class));
                startActivity(i);
            }

        } else if (resultCode == RESULT_OK && requestCode == ACTIVITY_RESULT_PROFILE) {

            if (MediktorApp.getInstance().isAuthenticatedUser()) {

                Intent i = new Intent(MKHomeActivity.this, MediktorApp.getInstance().getExtendedClass(NewEditProfileActivity.class));
                i.putExtra("externUserId", MediktorApp.getInstance().getExternUserId());

                startActivity(i);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only a VIEW action with a data string is treated as a deep link. The intent is cleared first
     * so the same link is not handled again on the next resume. The result is whatever
     * checkDeepLinking returns.
     */
    protected boolean loadIntent() {

        boolean navigated = false;

        if (getIntent() != null) {
            Intent intent = getIntent();
            String action = intent.getAction();
            String data = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                setIntent(null);
                navigated = MediktorApp.getInstance().checkDeepLinking(data);
            }
        }

        return navigated;
    }

    /**
     * On API 23 and above, when fine location is denied and no rationale should be shown,
     * permissions are requested via checkListOfPermisions(200, 208) and onboarding opens;
     * otherwise it returns false. The rationale check is also false before the first request.
     */
    protected boolean navigateToOnBoardIfNeeded() {

        //if no permission granted and not a common deny try to ask
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED)
                && !shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {

            checkListOfPermisions(200, 208);
            navigateToOnboard();
            return true;
        }

        return false;
    }

    protected void navigateToOnboard() {

        Intent i = new Intent(MKHomeActivity.this, MediktorApp.getInstance().getExtendedClass(OnBoardActivity.class));
        startActivity(i);
    }

    /**
     * Tries three steps in order and stops at the first that navigates. First comes the first-run
     * intro, when on-boarding is configured and "firstrun" is unset or true. Next comes the legal
     * screen check, then the onboarding permission step, again only when on-boarding is
     * configured.
     */
    public boolean navigateToMediktorOnBoardingAndLegal() {

        boolean navigated = false;

        if (MediktorApp.getInstance().getAppConfigManager().getMediktorScreensConfig().useMediktorOnBoarding() && prefs.getBoolean("firstrun", true)) {
            Log.i("sdk", String.valueOf(Build.VERSION.SDK_INT));
            // On API 22 and above, or when forced, the register screen is opened and
            // ViewIntroActivity is started after it; older devices get only the register screen.
            if (Build.VERSION.SDK_INT >= 22 || forceViewIntroToAllDevices) {
                Context ctx = MediktorApp.getInstance().getAppContext();

                if (ctx != null) {
                    MediktorApp.getInstance().goToRegister();
                    Intent myIntent = new Intent(ctx, MediktorApp.getInstance().getExtendedClass(ViewIntroActivity.class));
                    ctx.startActivity(myIntent);
                }
            } else {
                MediktorApp.getInstance().goToRegister();
            }
            // "firstrun" is cleared so the intro branch runs once.
            prefs.edit().putBoolean("firstrun", false).commit();
            navigated = true;
        }

        if (!navigated) {
            navigated = MediktorApp.getInstance().checkUserLegalScreen();
        }

        // si ya se mostró el viewintro o el onboard de legales, mostramos el OnBoard.
        if (MediktorApp.getInstance().getAppConfigManager().getMediktorScreensConfig().useMediktorOnBoarding()
                && !navigated) {
            navigated = navigateToOnBoardIfNeeded();
        }

        return navigated;
    }


    protected void callToActionClicked() {
        this.navigateToAutoReplace();
    }

    /**
     * The activity class is looked up by name at run time; if it cannot be loaded or started, the
     * exception is caught and nothing happens.
     */
    private void navigateToAutoReplace(){

        try{
            Intent intent = new Intent(MediktorApp.getInstance().getAppContext(),MediktorApp.getInstance().getExtendedClass(Class.forName("com.zenrolia.mediktor.evaluatorlib.view.activity.AutoReplaceActivity")));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // The hint text passed to the activity comes from the localization key "tmk376".
            intent.putExtra("hint",Utils.getText("tmk376"));
            startActivity(intent);
        } catch (Exception e){

        }
    }

    /**
     * Reports the home screen as not back-able.
     */
    @Override
    public boolean isBackAble(){
        return false;
    }
}
