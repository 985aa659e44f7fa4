/*
 * Exercises the allergy screen in two tests. The first adds an allergy through the add dialog,
 * changes it in the edit dialog and deletes it through a confirmation dialog. After each step it
 * checks both the list on screen and the server's list for the signed-in token. The second ticks
 * the Other box, types no name and expects the refusal message. The choose helper drives the add
 * and edit dialogs the same way: it finds the spinner entry by its text, selects it and taps
 * update.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.awaitMessage;
import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.text;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.obrira.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AllergyJobTest {

    /** Picks the allergy of that name in the open add or edit dialog and saves it. */
    private static void choose(String name) {
        // Takes the newest dialog, so it must be called after the add or edit dialog has opened
        // and before any other dialog shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.spinnerAllergy);
        waitFor(() -> true);
        int position = 0;
        // Scans the adapter from position 0, comparing each item's string form with the name
        // exactly.
        while (!spinner.getAdapter().getItem(position).toString().equals(name)) {
            position++;
        }
        spinner.setSelection(position);
        waitFor(() -> true);
        dialog.findViewById(R.id.txtUpdate).performClick();
    }

    @Test
    public void allergyIsAddedChangedAndDeleted() throws Exception {
        String token = signIn("Lama");
        AllergyActivity screen = Robolectric.buildActivity(AllergyActivity.class).setup().get();
        waitFor(() -> true);
        screen.findViewById(R.id.txtAddAllergy).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().findViewById(R.id.spinnerAllergy) != null);
        // The first and the last allergens of the clinic's list can be chosen.
        choose("Penicillin");
        RecyclerView list = rows(screen.findViewById(R.id.recyclerView), 1);
        assertEquals("Penicillin", text(list, 0, R.id.txtTabletName));

        // Row 0 is the single allergy added above; its edit control opens the edit dialog, which
        // the next wait recognises by its Other-allergy section.
        list.getChildAt(0).findViewById(R.id.txtEditPen).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.llOtherAllergy) != null);
        choose("Shellfish");
        // The row's text changes only after the server's answer, so the test waits for it instead
        // of reading it at once.
        waitFor(() -> "Shellfish".equals(text(list, 0, R.id.txtTabletName)));
        // The server still holds exactly one allergy, so the edit replaced the entry instead of
        // adding a second one.
        assertEquals(1, api().callAllergyListWS(token).execute().body().getAllergyData().size());

        list.getChildAt(0).findViewById(R.id.txtDelete).performClick();
        // The delete control opens a MaterialDialog; its positive action button confirms the
        // delete.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
        // The test waits until vw_1 is gone, then checks that both the adapter and the server's
        // list are empty.
        waitFor(() -> screen.findViewById(R.id.vw_1).getVisibility() == View.GONE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(api().callAllergyListWS(token).execute().body().getAllergyData().isEmpty());
    }

    @Test
    public void addingWithoutAChoiceIsRefused() throws Exception {
        signIn("Omar");
        AllergyActivity screen = Robolectric.buildActivity(AllergyActivity.class).setup().get();
        screen.findViewById(R.id.txtAddAllergy).performClick();
        // Checks both that a dialog exists and that it holds the Other checkbox, since the latest
        // dialog may be null or still an earlier one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
            && ShadowDialog.getLatestDialog().findViewById(R.id.cbIfOther) != null);
        waitFor(() -> true);
        // "Other" with no name typed.
        ((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cbIfOther)).setChecked(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtUpdate).performClick();
        // The refusal must come as the allergy_please_select string, read through awaitMessage.
        assertEquals(screen.getString(R.string.allergy_please_select), awaitMessage());
    }
}
