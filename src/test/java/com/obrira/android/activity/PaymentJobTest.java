/*
 * Checks which booked appointments ask for payment, and that the card form guards the charge. Two
 * appointments are booked through the API and the home screen's appointments tab is opened. Of the
 * two rows, only the one with a charge shows the pay section and its amount. Pressing pay with an
 * empty card form must keep the dialog open and show the invalid-card toast.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.text;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.R;
import com.obrira.android.home.HomeActivity;
import com.obrira.android.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentJobTest {

    /** Stripe's server can't be had here: the job runs up to the card form that hands the card to Stripe. */
    @Test
    public void unpaidAppointmentAsksForAValidCardBeforeCharging() throws Exception {
        String token = signIn("Salma");
        int me = new PreferenceHelper(RuntimeEnvironment.getApplication()).getId();
        BookAppointmentJobTest.book(token, me, 2, 9);
        BookAppointmentJobTest.book(token, me, 1, 15);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewGroup) home.findViewById(R.id.bottomBar)).getChildAt(1).performClick();
        // The tab's list exists only once its fragment is attached, so the test waits until the
        // view can be found.
        waitFor(() -> home.findViewById(R.id.recyclerView) != null);
        RecyclerView list = rows(home.findViewById(R.id.recyclerView), 2);
        // Dr. Omar Nasser charges 150; Dr. Amal Haddad's consultations are free, so paid.
        assertEquals("Dr. Omar Nasser", text(list, 0, R.id.txtGpName));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.pay_layout).getVisibility());
        // The amount is shown as a dollar sign, a space and the charge as a double, hence 150.0
        // rather than 150.
        assertEquals("$ 150.0", text(list, 0, R.id.charges));
        // A free appointment's row hides the whole pay section, not just the button.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.pay_layout).getVisibility());

        list.getChildAt(0).findViewById(R.id.btn_pay).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertTrue(card.isShowing());
        card.findViewById(R.id.pay_btn).performClick();
        assertEquals("Please input valid card information", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refused attempt so the card details can be corrected.
        assertTrue(card.isShowing());
    }
}
