/*
 * Fingerprint callback for the home screen. doAuth starts a scan tied to a dialog. Scanner errors,
 * hints and misses are written to the dialog's text view, and a match dismisses the dialog and
 * opens the medical records through HomeActivity. Dismissing the dialog in any way cancels the
 * running scan.
 */
package com.obrira.android.utils;

import android.app.Dialog;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.TextView;

import com.obrira.android.home.HomeActivity;

/**
 * Fingerprint gate of the medical-records tab: shows the scanner's state in the dialog's text and,
 * once the finger is recognised, closes the dialog and opens the records.
 */
@SuppressWarnings("deprecation")
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private final TextView textView;
    private final HomeActivity activity;
    private final Dialog dialog;

    public FingerprintHandler(TextView textView, HomeActivity activity, Dialog dialog) {
        this.textView = textView;
        this.activity = activity;
        this.dialog = dialog;
    }

    public void doAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        CancellationSignal cancellationSignal = new CancellationSignal();
        // Any dismissal cancels the scan, including the one on success, so the scan never outlives
        // its dialog.
        dialog.setOnDismissListener(d -> cancellationSignal.cancel());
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
        // Dismissing first fires the listener set in doAuth, which ends the scan before the
        // records are opened.
        dialog.dismiss();
        activity.openMedicalFragment();
    }
}
