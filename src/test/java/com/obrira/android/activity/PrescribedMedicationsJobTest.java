/*
 * Checks that a newly signed-in patient with no prescriptions gets the prescribed-medication
 * screen's empty state, waiting until the list view is hidden once the load ends.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrescribedMedicationsJobTest {

    @Test
    public void newPatientHasNoPrescriptions() throws Exception {
        signIn("Rami");
        PrescribedMedicationsActivity screen =
            Robolectric.buildActivity(PrescribedMedicationsActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getVisibility() == View.GONE);
    }
}
