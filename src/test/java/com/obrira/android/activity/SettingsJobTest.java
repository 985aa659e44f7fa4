/*
 * Robolectric tests of the settings screen. One test changes the password through the
 * change-password screen: a wrong current password is rejected, the right one is accepted, and the
 * change is confirmed by a direct API login and by the records gate on the home screen. The other
 * test picks Arabic and checks that settings finishes and reopens home. The @Before method signs
 * in and builds a fresh settings screen for each test.
 */
package com.obrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obrira.android.Clinic;
import com.obrira.android.R;
import com.obrira.android.fragment.MedRecordFragment;
import com.obrira.android.home.HomeActivity;
import com.obrira.android.utils.ApiService;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    private SettingsActivity settings;

    @Before
    public void openSettings() throws Exception {
        Clinic.signIn("Omar");
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void passwordIsChangedOnlyWithTheCurrentOne() throws Exception {
        settings.findViewById(R.id.change_pass_btn).performClick();
        // The change screen is built from the intent that settings started, so it gets whatever
        // extras settings put there.
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class,
            shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.cur_pass)).setText("wrong-one");
        ((EditText) change.findViewById(R.id.new_pass)).setText("Newpass#42");
        ((EditText) change.findViewById(R.id.cnf_pass)).setText("Newpass#42");
        change.findViewById(R.id.submit).performClick();
        assertEquals("The current password is wrong", Clinic.awaitMessage());
        // The error dialog is closed before the second attempt, so the next message read belongs
        // to that attempt.
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) change.findViewById(R.id.cur_pass)).setText("secret12");
        // Only the current-password field is replaced. The new and confirm fields still hold the
        // value from the first attempt, and the test expects "secret12" to be the signed-in
        // account's password.
        change.findViewById(R.id.submit).performClick();
        assertEquals("Password changed", Clinic.awaitMessage());
        assertTrue(change.isFinishing());

        HashMap<String, String> login = new HashMap<>();
        login.put("EmailAddress", new com.obrira.android.utils.PreferenceHelper(change).getEmail());
        login.put("Password", "Newpass#42");
        // This is a synchronous login straight to the server with the stored email and the new
        // password. A successful body proves that the server stored the change, not just the app.
        assertTrue(ApiService.getInstance().callLoginWS("1", login).execute().body().isSuccess());

        // The app keeps the new password: the records gate takes it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        com.obrira.android.ClinicScreens.openRecords(home, "Newpass#42");
        // The records gate is expected to accept the new password, which shows as the records
        // fragment appearing in the container.
        Clinic.waitFor(() -> home.getFragmentManager().findFragmentById(R.id.fl_container) instanceof MedRecordFragment);
    }

    @Test
    public void choosingArabicSwitchesTheLanguageAndReopensHome() {
        settings.findViewById(R.id.change_language_btn).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The test relies on the dialog's third button choosing Arabic; the language assertion
        // below checks for "ar".
        dialog.findViewById(R.id.button3).performClick();
        assertEquals("ar", settings.getCurrentLanguage().getLanguage());
        assertTrue(settings.isFinishing());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A default of 0 means home must receive lang_selected set to 1 explicitly for this check
        // to pass.
        assertEquals(1, home.getIntExtra("lang_selected", 0));
    }
}
