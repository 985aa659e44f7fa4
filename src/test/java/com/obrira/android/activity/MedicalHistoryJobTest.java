/*
 * Checks that the history screen reloads when it resumes. A new sign-in first shows the empty
 * state, where the list is hidden. An entry is then saved straight through the API with the
 * sign-in token. A pause and resume of the same activity must make it show that entry, with the
 * patient's full name on the row.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.text;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MedicalHistoryJobTest {

    @Test
    public void historyKeptByTheClinicIsShownOnReturn() throws Exception {
        String token = signIn("Salma");
        ActivityController<MedicalHistoryActivity> controller =
            Robolectric.buildActivity(MedicalHistoryActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        // The hidden list is the empty state, and waiting for it ensures the first load is over
        // before the entry is added.
        waitFor(() -> list.getVisibility() == View.GONE);

        HashMap<String, String> entry = new HashMap<>();
        entry.put("MedicalHistory", "Asthma since childhood");
        api().callSaveHistory(token, entry).execute();
        // The activity is only paused and resumed, never rebuilt, so the row can only appear if
        // the screen loads again on resume.
        controller.pause().resume();
        rows(list, 1);
        assertEquals("Asthma since childhood", text(list, 0, R.id.history));
        // The gp_name view of the row carries the signed-in patient's first and last name.
        assertEquals("Salma Tester", text(list, 0, R.id.gp_name));
    }
}
