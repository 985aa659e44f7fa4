/*
 * Covers the full cycle of the medication list on one screen. The screen starts in its empty
 * state. The add dialog then refuses an unnamed medication. A search dialog finds a name from a
 * partial entry and fills the form, and saving adds a row with name and dosage. Editing must
 * change the dosage in place without creating a second record, which is checked through the API.
 * Deleting after confirmation brings the empty state back and empties the server list.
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
import android.widget.ListView;
import android.widget.TextView;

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
public class MedicationJobTest {

    @Test
    public void medicationIsFoundAddedChangedAndDeleted() throws Exception {
        String token = signIn("Hala");
        MedicationActivity screen = Robolectric.buildActivity(MedicationActivity.class).setup().get();
        // vw_2 turning visible is taken as the empty-list view appearing once the first load is
        // over.
        waitFor(() -> screen.findViewById(R.id.vw_2).getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.txtAddNewMedication).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.txtUpdate).performClick();
        // Submitting without a name shows the name message, and the same dialog is used in the
        // steps that follow.
        assertEquals(screen.getString(R.string.medicationNameMessage), awaitMessage());

        // The name is searched in the clinic's list and picked.
        form.findViewById(R.id.edtMedicationName).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.edtMedicationName)).setText("ibu");
        ListView names = search.findViewById(R.id.lv);
        // The partial text must match exactly one medication, and the wait covers the search
        // results arriving.
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 1);
        // Picking result 0 must write its name into the add form's name field, as checked on the
        // next line.
        names.performItemClick(null, 0, 0);
        assertEquals("Ibuprofen", ((TextView) form.findViewById(R.id.edtMedicationName)).getText().toString());
        ((TextView) form.findViewById(R.id.edtDosage)).setText("200 mg");
        form.findViewById(R.id.txtUpdate).performClick();
        RecyclerView list = rows(screen.findViewById(R.id.recyclerView), 1);
        assertEquals("Ibuprofen", text(list, 0, R.id.txtTabletName));
        assertEquals("200 mg", text(list, 0, R.id.txtTabletQuantity));

        list.getChildAt(0).findViewById(R.id.txtEditPen).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edtDosage)).setText("400 mg");
        edit.findViewById(R.id.txtUpdate).performClick();
        // The wait needs both a single child and the new dosage, so an edit that added a row
        // instead of updating one would fail here.
        waitFor(() -> list.getChildCount() == 1 && "400 mg".equals(text(list, 0, R.id.txtTabletQuantity)));
        // The server holding one record proves the edit updated the medication rather than adding
        // another.
        assertEquals(1, api().callMedicationWS(token).execute().body().getMedicationModel().size());

        list.getChildAt(0).findViewById(R.id.txtDelete).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Delete asks for confirmation in a MaterialDialog, and its positive button is pressed
        // through the library's action helper.
        DialogActionExtKt.getActionButton(confirm, WhichButton.POSITIVE).performClick();
        waitFor(() -> screen.findViewById(R.id.vw_2).getVisibility() == View.VISIBLE);
        // An empty server list shows that the delete reached the server, not just the screen.
        assertTrue(api().callMedicationWS(token).execute().body().getMedicationModel().isEmpty());
    }
}
