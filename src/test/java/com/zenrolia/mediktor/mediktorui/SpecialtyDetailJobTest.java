/*
 * Runs the specialties flow under Robolectric against the local MediktorServer. It starts the
 * server once for the class, then waits for the app's SpecialtyBO to hold specialties, builds
 * SpecActivity, finds and clicks the "Ear, nose and throat" row, and checks the screen this opens:
 * its class, its description text and its single specialist.
 */
package com.zenrolia.mediktor.mediktorui;

import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.waitFor;
import static com.obrira.android.ClinicScreens.describe;
import static com.obrira.android.ClinicScreens.openNext;
import static com.obrira.android.ClinicScreens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.business.SpecialtyBO;
import com.zenrolia.mediktor.mediktorui.activity.SingleSectionActivity;
import com.zenrolia.mediktor.mediktorui.activity.SpecActivity;
import com.zenrolia.mediktor.mediktorui.adapter.SpecialistItemAdapter;
import com.zenrolia.mediktor.mediktorui.adapter.SpecialtiesViewHolder;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.mediktor.MediktorServer;

/** The specialties screen against the symptom-checker stand-in: a specialty opens its section. */
@RunWith(RobolectricTestRunner.class)
public class SpecialtyDetailJobTest {

    /** Before App starts, so the library it makes finds its server. */
    @BeforeClass
    public static void standIn() throws IOException {
        MediktorServer.start();
    }

    @Test
    public void aSpecialtyOpensItsDescriptionAndSpecialists() {
        // Blocks until the business object reports at least one specialty, so the screen built
        // next can list them.
        waitFor(() -> MediktorApp.getBO(SpecialtyBO.class).getAllSpecialtys().size() > 0);
        SpecActivity specialties = Robolectric.buildActivity(SpecActivity.class).setup().get();
        // The list is the first child of the content_frame FrameLayout; the loop below scans the
        // RecyclerView that rows returns for it and 5, looking only at attached child views.
        RecyclerView list = rows((RecyclerView) ((FrameLayout) specialties.findViewById(R.id.content_frame)).getChildAt(0), 5);
        // Stays null if no attached row has exactly this name, and the click below then throws a
        // NullPointerException that fails the test.
        SpecialtiesViewHolder throat = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            SpecialtiesViewHolder row = (SpecialtiesViewHolder) list.getChildViewHolder(list.getChildAt(i));
            if (row.tvname.getText().toString().equals("Ear, nose and throat")) {
                throat = row;
            }
        }
        // Clicking the row's root view starts the next activity, which openNext then takes from
        // the specialties screen.
        throat.rootView.performClick();

        Activity section = openNext(specialties);
        assertEquals(SingleSectionActivity.class, section.getClass());
        RecyclerView specialists = section.findViewById(R.id.lvSpecialists);
        // The screen's description doubles as the failure message, so a mismatch prints what the
        // section actually shows.
        assertTrue(describe(section), describe(section).contains("Sore throats, ear pain, blocked or runny noses and sinus trouble."));
        // The page of specialists is drawn, not only held.
        waitFor(() -> texts(rows(specialists, 1)).contains("Dr. Omar Saleh"));
        // Exactly one item held, and the wait above proves it is the one drawn as "Dr. Omar
        // Saleh".
        assertEquals(1, ((SpecialistItemAdapter) specialists.getAdapter()).getItems().size());
    }
}
