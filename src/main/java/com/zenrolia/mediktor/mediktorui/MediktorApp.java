package com.zenrolia.mediktor.mediktorui;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.libconfig.IAppConfigManager;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.activity.CEActivity;
import com.zenrolia.mediktor.mediktorui.activity.MKHomeActivity;
import com.zenrolia.mediktor.mediktorui.activity.RegOrLoginActivity;

/**
 * The library core with its screens: routing to home, registration and the legal terms.
 */
public class MediktorApp extends MediktorCoreApp {

    public MediktorApp(Application application, IAppConfigManager appConfigManager) {
        super(application, appConfigManager);
    }

    public static MediktorApp getInstance() {
        return (MediktorApp) MediktorCoreApp.getInstance();
    }

    /**
     * Builds the class (or its registered extension) with the first public constructor that
     * takes these arguments, in order.
     */
    @Override
    public <J> J getNewInstance(Class<J> baseClass, Object... arguments) {
        return super.getNewInstance(baseClass, arguments);
    }

    /**
     * Opens the host app's home screen (the library's own when the app names none), on top of a
     * cleared task.
     */
    public void goToHome() {
        Class home = getAppConfigManager().getHomeClass();
        if (home == null) {
            home = getExtendedClass(MKHomeActivity.class);
        }
        startScreen(new Intent(getAppContext(), home).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void goToRegister() {
        startScreen(new Intent(getAppContext(), getExtendedClass(RegOrLoginActivity.class)));
    }

    public void openLegalScreen() {
        startScreen(new Intent(getAppContext(), getExtendedClass(CEActivity.class)));
    }

    /**
     * Opens the legal terms screen when the app uses the library's terms and the user still has
     * to accept them; true when it opened.
     */
    public boolean checkUserLegalScreen() {
        ServerInfoVO serverInfo = getServerInfo();
        if (getAppConfigManager().getMediktorScreensConfig().useMediktorLegalTerms()
                && serverInfo != null && serverInfo.isLegalAgreementNeeded()) {
            openLegalScreen();
            return true;
        }
        return false;
    }

    /**
     * Shows the server's message that came with the session (its html title) in a dialog.
     */
    public void checkAndOpenServerHtmlMessage(SessionVO session) {
        if (session == null || session.getHtmlTitle() == null || getCurrentActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getCurrentActivity())
                .setMessage(Html.fromHtml(session.getHtmlTitle()))
                .setPositiveButton(Utils.getText("ok"), null)
                .show();
    }

    protected void startScreen(Intent intent) {
        Context context = getAppContext();
        if (getCurrentActivity() == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
