/*
 * Fingerprint callback for the sign-in screen. doAuth starts a scan whose cancellation is tied to
 * the given SignInActivity being destroyed. Scanner errors, hints and misses go to the text view.
 * A match calls the presenter's login with the email and password read from PreferenceHelper. The
 * scan is cancelled only on that activity's destruction, not on pause or stop.
 */
package com.obrira.android.utils;

import android.app.Activity;
import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.widget.TextView;

import com.obrira.android.activity.SignInActivity;
import com.obrira.android.presenter.SignInPresenter;

/**
 * Fingerprint sign-in: once the finger is recognised, signs in with the email and password kept
 * from the last sign-in; otherwise shows the scanner's state in the text view.
 */
@SuppressWarnings("deprecation")
public class FingerprintHandlerLogin extends FingerprintManager.AuthenticationCallback {

    private final TextView textView;
    private final SignInActivity activity;
    private final SignInPresenter presenter;
    private final PreferenceHelper pref;

    public FingerprintHandlerLogin(TextView textView, SignInActivity activity, SignInPresenter presenter,
                                   PreferenceHelper pref) {
        this.textView = textView;
        this.activity = activity;
        this.presenter = presenter;
        this.pref = pref;
    }

    public void doAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        final CancellationSignal cancellationSignal = new CancellationSignal();
        // Application-wide callbacks report every activity's lifecycle. Only the destruction of
        // this sign-in activity matters, so the other callbacks are left empty.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    cancellationSignal.cancel();
                    // The callback removes itself once its activity is gone so it does not keep
                    // holding that activity. Each doAuth call registers one more callback.
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        textView.setText(errString);
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        textView.setText(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        textView.setText("Fingerprint not recognised");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // A match can still arrive while the screen is closing, because the scan is cancelled only
        // on destroy. In that case no sign-in is started.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Signs in with the stored email and password. The AuthenticationResult is not read, so
        // the fingerprint only unlocks those kept credentials.
        presenter.callLoginWS(pref.getEmail(), pref.getPassword());
    }
}
