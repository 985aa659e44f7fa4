/*
 * Drives the insurance flow end to end through Robolectric. The list screen's add button records
 * an intent, which is replayed to build the form activity. The form is first submitted empty to
 * check the company-name prompt, then filled and submitted for real. A fresh list activity then
 * has to show exactly the one policy just saved, with the chosen company's display name and the
 * number typed in.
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
public class InsuranceJobTest {

    @Test
    public void insuranceIsAddedAndListed() throws Exception {
        signIn("Adel");
        InsuranceActivity list = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
        list.findViewById(R.id.add_insurance).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        AddInsuranceActivity form = Robolectric.buildActivity(AddInsuranceActivity.class, next).setup().get();
        Spinner company = form.findViewById(R.id.txtCompanyName);
        // The company spinner is filled after setup, so the test waits until its adapter holds
        // more than one entry before touching it.
        waitFor(() -> company.getAdapter() != null && company.getAdapter().getCount() > 1);

        form.findViewById(R.id.submit).performClick();
        // With no company chosen, the submit must be refused with the company-name message before
        // any field is filled.
        assertEquals(form.getString(R.string.pleaseEnterCompanyName), awaitMessage());

        // Position 2 is the entry whose display name the rebuilt list is expected to show below.
        company.setSelection(2);
        ((TextView) form.findViewById(R.id.txtMSName)).setText("CR-5521");
        ((TextView) form.findViewById(R.id.txtFirstName)).setText("Adel");
        ((TextView) form.findViewById(R.id.txtLastName)).setText("Tester");
        ((TextView) form.findViewById(R.id.txtPostCode)).setText("12345");
        ((TextView) form.findViewById(R.id.txtDOB)).setText("1980-02-03");
        waitFor(() -> true);
        form.findViewById(R.id.submit).performClick();
        // The form finishing marks the save as done, and only then is the list rebuilt.
        waitFor(form::isFinishing);

        // A new activity instance is built rather than reusing the old one, so the rows come from
        // a fresh load.
        list = Robolectric.buildActivity(InsuranceActivity.class).setup().get();
        RecyclerView rows = rows(list.findViewById(R.id.recyclerView), 1);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Crescent Insurance", text(rows, 0, R.id.txtName));
        assertEquals("CR-5521", text(rows, 0, R.id.txtID));
    }
}
