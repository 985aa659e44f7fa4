/*
 * A Robolectric test of adding a corporate membership. From the list screen it opens the add form
 * and waits for the company list to load. It first submits an empty form, then fills it and
 * submits again. A freshly built list screen must then show the one membership, read back from the
 * server.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.awaitMessage;
import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.text;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CorporateMembershipJobTest {

    @Test
    public void membershipIsAddedAndListed() throws Exception {
        signIn("Karim");
        CorporateMembActivity list = Robolectric.buildActivity(CorporateMembActivity.class).setup().get();
        list.findViewById(R.id.btn_add_corporate_memb).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        AddCorporateMembershipActivity form =
            Robolectric.buildActivity(AddCorporateMembershipActivity.class, next).setup().get();
        Spinner company = form.findViewById(R.id.spn_company);
        // Waits for more than one company because the test selects position 1.
        waitFor(() -> company.getAdapter() != null && company.getAdapter().getCount() > 1);

        // Submitting before anything is filled in must show the add_corporate_membership message.
        form.findViewById(R.id.btn_add_corporate_memb).performClick();
        assertEquals(form.getString(R.string.add_corporate_membership), awaitMessage());

        company.setSelection(1);
        ((TextView) form.findViewById(R.id.corporate_membership)).setText("HL-0042");
        ((TextView) form.findViewById(R.id.email_address)).setText("karim@mail.test");
        waitFor(() -> true);
        form.findViewById(R.id.btn_add_corporate_memb).performClick();
        // The form finishes only after the server accepts the membership, which can happen
        // asynchronously.
        waitFor(form::isFinishing);

        // A fresh list screen loads again, so the new row comes from the server and not from the
        // form.
        list = Robolectric.buildActivity(CorporateMembActivity.class).setup().get();
        RecyclerView rows = rows(list.findViewById(R.id.corporate_rv), 1);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The company at position 1 is expected to be "Harbour Logistics".
        assertEquals("Harbour Logistics", text(rows, 0, R.id.name));
        assertEquals("HL-0042", text(rows, 0, R.id.number));
    }
}
