/*
 * Robolectric tests that drive the referral screen against the clinic server. One test picks a
 * referral target and type from the two spinners and checks that the report form is started with
 * them as extras. The other test plants an expired token and checks for the server's error message
 * and a hidden progress bar. Each test signs in first, so the screen loads its lists with that
 * session's stored token.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.awaitMessage;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.obrira.android.R;
import com.obrira.android.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferralJobTest {

    @Test
    public void chosenReferralGoesOnToTheReportForm() throws Exception {
        signIn("Fadi");
        RefferalActivity screen = Robolectric.buildActivity(RefferalActivity.class).setup().get();
        Spinner to = screen.findViewById(R.id.refferal_to);
        Spinner type = screen.findViewById(R.id.refferal_type);
        // The lists load asynchronously, so the test waits until the type spinner has both entries
        // before it selects anything; selecting sooner would index an empty adapter.
        waitFor(() -> type.getAdapter() != null && type.getAdapter().getCount() == 2);
        assertEquals("Radiology", to.getAdapter().getItem(2).toString());
        to.setSelection(2);
        type.setSelection(1);
        screen.findViewById(R.id.submit).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddMedicalReport.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("IsRefferal", 0));
        // The extras are expected to be one more than the spinner positions: position 2 must
        // arrive as ReferralTo 3 and position 1 as ReferralType 2. The default 0 makes a missing
        // extra fail.
        assertEquals(3, next.getIntExtra("ReferralTo", 0));
        assertEquals(2, next.getIntExtra("ReferralType", 0));
    }

    @Test
    public void aRefusedListShowsTheClinicsMessageAndStopsTheSpinner() throws Exception {
        signIn("Fadi");
        // The token is overwritten after sign-in, so the screen's first list request is refused.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setToken("expired");
        RefferalActivity screen = Robolectric.buildActivity(RefferalActivity.class).setup().get();
        assertEquals("Invalid or expired token", awaitMessage());
        ViewGroup content = screen.findViewById(android.R.id.content);
        int spinners = 0;
        // Only direct children of the content root are scanned. The count check below requires
        // exactly one progress bar there, and each bar found must be GONE.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ProgressBar) {
                spinners++;
                assertEquals(View.GONE, content.getChildAt(i).getVisibility());
            }
        }
        assertEquals(1, spinners);
    }
}
