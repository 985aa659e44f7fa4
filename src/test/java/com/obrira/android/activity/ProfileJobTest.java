/*
 * Covers the profile screen and the identity-document screen against the test server. Helpers fill
 * the profile form, answer image pickers with a generated PNG, and pick a GP surgery from the
 * search dialog. Saved results are read back both from preferences and from the profile that the
 * API returns. The tests cover a full save with a later birth year plus a photo upload, refusal of
 * an under-18 birth date, and a blank name for a nameless insurance company. They also cover the
 * insurance prompt when offline, and verification that needs both the recent photo and the
 * passport.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.awaitMessage;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrira.android.R;
import com.obrira.android.model.InsuranceCompaniesModel;
import com.obrira.android.model.UserModel;
import com.obrira.android.utils.PreferenceHelper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    /** Answers the image picker that the cropper opened with a picture file. */
    private static void pickPicture(Activity screen) throws Exception {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The GET_CONTENT check makes the helper fail on any request other than a content picker.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File file = File.createTempFile("picture", ".png", screen.getCacheDir());
        // A real 60 by 40 PNG is written so the screen receives an image it can decode.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", file);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Searches the open GP-surgery dialog, picks the first surgery found and confirms it. */
    static void pickSurgery(String search) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtMedicationName)).setText(search);
        // The results list is found among the siblings of the search field, not by an id.
        ViewGroup form = (ViewGroup) dialog.findViewById(R.id.edtMedicationName).getParent();
        ListView[] found = new ListView[1];
        // Every child is scanned on each check, the last ListView with an adapter is kept, and the
        // wait ends once one has been found.
        waitFor(() -> {
            for (int i = 0; i < form.getChildCount(); i++) {
                if (form.getChildAt(i) instanceof ListView && ((ListView) form.getChildAt(i)).getAdapter() != null) {
                    found[0] = (ListView) form.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        // Picks the first result, then txtUpdate confirms the surgery into the profile form.
        found[0].performItemClick(null, 0, 0);
        dialog.findViewById(R.id.txtUpdate).performClick();
    }

    private static UserModel profile(String token) throws Exception {
        // Reads the profile straight from the server with the token, apart from anything the
        // screen stored.
        return api().callGetProfileWS(token).execute().body().getUserModel().getUserData();
    }

    private static ProfileActivity filledForm(PreferenceHelper pref) {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Spinner insurance = screen.findViewById(R.id.spn_insuranceList);
        // The insurance list arrives after setup, so the test waits for it before position 2 is
        // selected.
        waitFor(() -> insurance.getAdapter() != null && insurance.getAdapter().getCount() > 1);
        ((EditText) screen.findViewById(R.id.edt_phone)).setText("501234567");
        ((EditText) screen.findViewById(R.id.txtAddress)).setText("4 Marina Walk");
        ((EditText) screen.findViewById(R.id.txtCity)).setText("Dubai");
        ((Spinner) screen.findViewById(R.id.spn_gen)).setSelection(1);
        insurance.setSelection(2);
        ((EditText) screen.findViewById(R.id.insuranceNumber)).setText("CI-2231");
        return screen;
    }

    @Test
    public void profileIsSavedAndPhotoUploaded() throws Exception {
        String token = signIn("Dana");
        PreferenceHelper pref = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // The stored birth date seeds the date dialog, so moving only the year to 1992 keeps the
        // month and day of 1990-05-01.
        pref.setDob("1990-05-01T00:00:00");
        ProfileActivity screen = filledForm(pref);
        screen.findViewById(R.id.txtSurgery).performClick();
        pickSurgery("Palm");
        // A birth date later than the stored one can be chosen: the year spinner moves to 1992.
        screen.findViewById(R.id.spn_dob).performClick();
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        // The year picker is the third child of the first child of the dialog's custom view, so
        // this path depends on that dialog's layout.
        NumberPicker year = (NumberPicker) ((ViewGroup) ((ViewGroup) dates.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(2);
        year.setValue(1992);
        // NumberPicker.setValue does not notify the listener, so the test calls it itself with old
        // value 1990 and new value 1992, as a user scroll would.
        shadowOf(year).getOnValueChangeListener().onValueChange(year, 1990, year.getValue());
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dates.isShowing());
        screen.findViewById(R.id.btn_update).performClick();
        assertEquals("Profile updated", awaitMessage());
        // The city reaching preferences is the sign that the save has finished before the server
        // is read.
        waitFor(() -> "Dubai".equals(pref.getCity()));
        UserModel saved = profile(token);
        assertEquals("501234567", saved.getMobileNumber());
        assertEquals("Female", saved.getGender());
        assertEquals("CI-2231", saved.getInsurancePolicynumber());
        assertEquals("CI-2231", pref.getInsuranceNumber());
        assertEquals("Palm Grove Practice", saved.getGpSurgery());
        assertEquals(4, (int) saved.getSurgeryId());
        // A prefix check allows any time part after the date, and the message argument shows the
        // actual value on failure.
        assertTrue(saved.getDob(), saved.getDob().startsWith("1992-05-01"));

        screen.findViewById(R.id.img_edit).performClick();
        pickPicture(screen);
        // The upload counts as done once a non-empty profile URL is stored, and that URL must
        // equal the server's.
        waitFor(() -> pref.getProfileUrl() != null && !pref.getProfileUrl().isEmpty());
        assertEquals(profile(token).getProfileUrl(), pref.getProfileUrl());
    }

    @Test
    public void underAgeProfileIsRefused() throws Exception {
        String token = signIn("Tala");
        PreferenceHelper pref = new PreferenceHelper(RuntimeEnvironment.getApplication());
        // A 2015 birth date is under 18, so the save must be refused.
        pref.setDob("2015-05-01T00:00:00");
        ProfileActivity screen = filledForm(pref);
        screen.findViewById(R.id.btn_update).performClick();
        assertEquals(screen.getString(R.string.eighteen_plus), awaitMessage());
        // The city still being empty on the server shows that nothing was saved, even though the
        // form was filled.
        assertEquals("", profile(token).getCity());
    }

    @Test
    public void anInsuranceCompanyWithNoNameIsListedBlank() throws Exception {
        signIn("Rima");
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Spinner insurance = screen.findViewById(R.id.spn_insuranceList);
        waitFor(() -> insurance.getAdapter() != null && insurance.getAdapter().getCount() > 1);
        // As the list arrives when the server sends a company without its name.
        ArrayList<InsuranceCompaniesModel> companies = new ArrayList<>();
        // Id 4 with a null name, as a server company entry without its name.
        companies.add(new InsuranceCompaniesModel(4, null));
        // Hands the list straight to the screen, so the spinner is refilled without the network.
        screen.setInsuranceList(companies);
        insurance.setSelection(1);
        waitFor(() -> insurance.getSelectedView() instanceof TextView);
        // The null name must show as an empty string.
        assertEquals("", ((TextView) insurance.getSelectedView()).getText().toString());
    }

    @Test
    public void offlineUpdateAsksForTheInsuranceCompany() throws Exception {
        signIn("Rami");
        // Offline, the insurance list never arrives.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(null);
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        screen.findViewById(R.id.btn_update).performClick();
        // The update stops at the missing insurance company.
        assertEquals(screen.getString(R.string.insuranceCompaniesMessage), awaitMessage());
    }

    @Test
    public void identityIsVerifiedByPhotoAndPassport() throws Exception {
        String token = signIn("Nour");
        PreferenceHelper pref = new PreferenceHelper(RuntimeEnvironment.getApplication());
        ProfileDocActivity screen = Robolectric.buildActivity(ProfileDocActivity.class).setup().get();
        screen.findViewById(R.id.txtRecentPhoto).performClick();
        pickPicture(screen);
        // Each upload stores its URL in preferences, so the test waits for that before asking the
        // server.
        waitFor(() -> pref.getRecentPhoto() != null && !pref.getRecentPhoto().isEmpty());
        // One document alone must not verify the profile.
        assertFalse(profile(token).isVerified());

        screen.findViewById(R.id.txtPassport).performClick();
        pickPicture(screen);
        waitFor(() -> pref.getPassport() != null && !pref.getPassport().isEmpty());
        // With both documents in place the profile must be verified.
        assertTrue(profile(token).isVerified());

        // A slot that holds a document is locked.
        screen.findViewById(R.id.txtRecentPhoto).performClick();
        // No picker request means the click on a filled slot started nothing.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}
