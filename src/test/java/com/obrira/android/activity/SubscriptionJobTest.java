/*
 * Robolectric tests of the subscription screen against the clinic server. The first test expects
 * two plans with their names and prices. It opens payment from the second plan, then opens billing
 * history and finds it empty. The second test plants an expired token and checks that the server's
 * message is shown and that no adapter is ever attached.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.awaitMessage;
import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.text;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.R;
import com.obrira.android.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionJobTest {

    @Test
    public void plansAreListedAPlanOpensPaymentAndTheHistoryHoldsNothingUnpaid() throws Exception {
        signIn("Rami");
        SubscriptionActivity plans = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Two plan rows are expected. The prices are compared as formatted strings, so any change
        // to the currency or decimal format breaks them.
        RecyclerView list = rows(plans.findViewById(R.id.recyclerView), 2);
        assertEquals("Monthly", text(list, 0, R.id.txtSubsName));
        assertEquals("$49.00", text(list, 0, R.id.txtPrice));
        assertEquals("$499.00", text(list, 1, R.id.txtPrice));

        // Tapping the second row (position 1) is expected to send id 2 to the payment screen.
        list.getChildAt(1).findViewById(R.id.card).performClick();
        Intent pay = shadowOf(plans).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2, pay.getIntExtra("id", 0));
        // The payment screen is only set up here to check that it starts from this intent; nothing
        // is paid.
        Robolectric.buildActivity(PaymentActivity.class, pay).setup();

        plans.findViewById(R.id.txtSubscriptionHistory).performClick();
        Intent next = shadowOf(plans).getNextStartedActivity();
        BillingHistory history = Robolectric.buildActivity(BillingHistory.class, next).setup().get();
        RecyclerView paid = history.findViewById(R.id.recyclerView);
        // The history adapter is attached asynchronously. Its item count is then expected to be 0,
        // because the payment screen only opened and nothing was paid.
        waitFor(() -> paid.getAdapter() != null);
        assertEquals(0, paid.getAdapter().getItemCount());
    }

    @Test
    public void anExpiredSessionGetsTheClinicsMessageAndNoPlans() throws Exception {
        signIn("Rami");
        // The token is replaced after sign-in, so the plans request is refused.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setToken("expired");
        SubscriptionActivity plans = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertEquals("Invalid or expired token", awaitMessage());
        // On refusal, no adapter is attached, so getAdapter stays null rather than holding an
        // empty list.
        assertNull(((RecyclerView) plans.findViewById(R.id.recyclerView)).getAdapter());
    }
}
