/*
 * Checks that the home screen's medical-records tab sits behind a password dialog. A wrong
 * password must show the error message and leave no records fragment in the container. The right
 * password must close the dialog and put the records fragment in place with its toolbar title.
 * After that, a record card must start its own activity.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.awaitMessage;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrira.android.R;
import com.obrira.android.fragment.MedRecordFragment;
import com.obrira.android.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MedicalRecordsGateJobTest {

    @Test
    public void recordsOpenOnlyWithThePassword() throws Exception {
        signIn("Zaid");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The bottom bar's records tab.
        ((ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(3).performClick();
        // The tab click opens the password dialog, which is taken as the newest dialog shown.
        Dialog gate = ShadowDialog.getLatestDialog();
        ((EditText) gate.findViewById(R.id.pass_edit)).setText("wrong");
        gate.findViewById(R.id.yes_btn).performClick();
        assertEquals(home.getString(R.string.pleaseEnterCorrectPassword), awaitMessage());
        // After a refused password the container must not hold the records fragment.
        assertFalse(home.getFragmentManager().findFragmentById(R.id.fl_container) instanceof MedRecordFragment);

        ((EditText) gate.findViewById(R.id.pass_edit)).setText("secret12");
        gate.findViewById(R.id.yes_btn).performClick();
        // The fragment may be swapped in after the click returns, so the test waits for it instead
        // of asserting at once.
        waitFor(() -> home.getFragmentManager().findFragmentById(R.id.fl_container) instanceof MedRecordFragment);
        assertFalse(gate.isShowing());
        assertEquals(home.getString(R.string.toolbar_med_record), ((TextView) home.getFragmentManager()
            .findFragmentById(R.id.fl_container).getView().findViewById(R.id.toolbarTitle)).getText().toString());

        // The records lead to their screens.
        home.findViewById(R.id.cardAllergies).performClick();
        // Under Robolectric the card click only records the started intent, and its target class
        // is compared here.
        assertEquals(AllergyActivity.class.getName(),
            shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
