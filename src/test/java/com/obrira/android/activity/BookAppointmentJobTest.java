/*
 * Robolectric tests of appointment booking. book() skips the screen and posts a form straight to
 * the API for the next weekday at a whole hour. toSlots() walks the booking screen in a fixed
 * order: speciality dialog, hospital, GP, then a date change to tomorrow that reloads the
 * hospital, GP and slot lists. Each step waits for a list that was loaded again, not the one
 * already shown. The tests book a slot, keep a date chosen early, and refuse a booking that has no
 * comment.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.api;
import static com.obrira.android.Clinic.awaitMessage;
import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.R;
import com.obrira.android.home.HomeActivity;
import com.obrira.android.model.AppointmentModel;
import com.obrira.android.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BookAppointmentJobTest {

    /** Books the GP at that hour of the first weekday from tomorrow on, as the booking screen sends it. */
    public static Calendar book(String token, int userId, int gpId, int hour) throws Exception {
        // The loop runs at least once, so the result is never today. For example, a Friday steps
        // to Saturday, then Sunday, and stops on Monday.
        Calendar at = Calendar.getInstance();
        do {
            at.add(Calendar.DAY_OF_MONTH, 1);
        } while (at.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || at.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        // Minutes, seconds and milliseconds are zeroed so the time falls exactly on a whole-hour
        // slot.
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        HashMap<String, String> form = new HashMap<>();
        // "hh:mm a" is 12-hour time. Hour 14 formats as "02:00 PM", and Locale.ENGLISH keeps the
        // AM/PM marker in English whatever the device locale.
        form.put("ScheduleOn", new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH).format(at.getTime()));
        form.put("UserId", String.valueOf(userId));
        form.put("Comments", "Check-up");
        form.put("GpId", String.valueOf(gpId));
        form.put("Type", "1");
        form.put("PDFString", "");
        // The device zone's ID is sent along with the local time string.
        form.put("TimeZone", TimeZone.getDefault().getID());
        // Asserting success here makes a refused booking fail the calling test at once.
        assertTrue(api().calBookAppointment(token, form).execute().body().isSuccess());
        return at;
    }

    /** Opens the booking screen and walks it to tomorrow's slots of the first hospital's first GP. */
    static NewAppointmentActivity toSlots() {
        // The profile holds an Emirates ID, which sign-in keeps in the preferences.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setEmiratesId("784-1990-1234567-1");
        NewAppointmentActivity screen = Robolectric.buildActivity(NewAppointmentActivity.class).setup().get();
        Spinner types = screen.findViewById(R.id.spnAppointmentValue);
        // Both the appointment types spinner and the speciality list load asynchronously, and the
        // speciality dialog needs the list.
        waitFor(() -> types.getAdapter() != null && hasSpecialities(screen));
        screen.findViewById(R.id.txtSpeciality).performClick();
        // Tapping the speciality field opens a dialog, and its list is read from the most recent
        // dialog.
        RecyclerView specialities = ShadowDialog.getLatestDialog().findViewById(R.id.rvSpeciality);
        rows(specialities, 1).getChildAt(0).findViewById(R.id.card).performClick();
        assertEquals("General Practice", ((TextView) screen.findViewById(R.id.txtSpeciality)).getText().toString());
        Spinner hospitals = screen.findViewById(R.id.spnHospital);
        Spinner gps = screen.findViewById(R.id.spnGpName);
        Spinner slots = screen.findViewById(R.id.spnTimeSlot);
        // A null old adapter means any non-empty list is accepted. The hospital is picked before
        // the GP, in screen order.
        pick(hospitals, null);
        pick(gps, null);
        waitFor(() -> slots.getAdapter() != null);
        // The lists for today are kept so the later waits can tell them apart from the lists
        // loaded again for the new date.
        Object hospitalsToday = hospitals.getAdapter();
        Object gpsToday = gps.getAdapter();
        Object slotsToday = slots.getAdapter();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calls the date-picker callback directly with no picker. The month is zero-based, as
        // Calendar and DatePicker both use it.
        screen.onDateSet(null, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        pick(hospitals, hospitalsToday);
        pick(gps, gpsToday);
        // The slot list must be a new object and not empty before the screen is returned.
        waitFor(() -> slots.getAdapter() != slotsToday && !slots.getAdapter().isEmpty());
        return screen;
    }

    /** The user picks the first entry of the spinner once its list (a new one, not the given one) is there. */
    private static void pick(Spinner spinner, Object old) {
        // The comparison is by reference, so an adapter refilled in place would not count as a new
        // list and the wait would continue.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter() != old && !spinner.getAdapter().isEmpty());
        spinner.setSelection(0);
    }

    private static boolean hasSpecialities(NewAppointmentActivity screen) {
        try {
            // The catch treats a RuntimeException from the screen as "not loaded yet", so the poll
            // keeps going instead of failing.
            return !screen.getSpecialtiesList().isEmpty();
        } catch (RuntimeException notYet) {
            return false;
        }
    }

    @Test
    public void appointmentIsBookedOnAFreeSlot() throws Exception {
        // The token is used later to read the appointment list back from the server.
        String token = signIn("Rana");
        NewAppointmentActivity screen = toSlots();
        Spinner slots = screen.findViewById(R.id.spnTimeSlot);
        assertEquals("Dr. Amal Haddad", ((Spinner) screen.findViewById(R.id.spnGpName)).getSelectedItem().toString());
        // The first slot of tomorrow is expected to be 08:00 AM.
        assertEquals("08:00 AM", slots.getSelectedItem().toString());
        ((TextView) screen.findViewById(R.id.edtComment)).setText("Cough for a week");
        screen.findViewById(R.id.btnBookAppointment).performClick();

        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Exactly one future appointment, with the chosen GP, shows that the booking reached the
        // server once.
        List<AppointmentModel> future = api().callAppointmentListWS(token, TimeZone.getDefault().getID(), 1)
            .execute().body().getAppointmentParentModel().getFutureAppointmentList();
        assertEquals(1, future.size());
        assertEquals("Dr. Amal Haddad", future.get(0).getGpName());
    }

    @Test
    public void aDatePickedBeforeTheSpecialityIsKeptForItsHospitals() throws Exception {
        signIn("Hala");
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setEmiratesId("784-1990-1234567-1");
        NewAppointmentActivity screen = Robolectric.buildActivity(NewAppointmentActivity.class).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The date is set before the specialities have even loaded, which is the order this test
        // covers.
        screen.onDateSet(null, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> hasSpecialities(screen));
        screen.findViewById(R.id.txtSpeciality).performClick();
        RecyclerView specialities = ShadowDialog.getLatestDialog().findViewById(R.id.rvSpeciality);
        rows(specialities, 1).getChildAt(0).findViewById(R.id.card).performClick();
        pick(screen.findViewById(R.id.spnHospital), null);
        // The screen is expected to show the date picked first, in "dd MMM,yyyy" with the default
        // locale, after a hospital is chosen.
        assertEquals(new SimpleDateFormat("dd MMM,yyyy").format(tomorrow.getTime()),
            ((TextView) screen.findViewById(R.id.txtDateTimeValue)).getText().toString());
    }

    @Test
    public void bookingWithoutACommentIsRefused() throws Exception {
        signIn("Sami");
        NewAppointmentActivity screen = toSlots();
        screen.findViewById(R.id.btnBookAppointment).performClick();
        // awaitMessage yields the message the screen shows. A missing comment must produce the
        // commentMessage resource text.
        assertEquals(screen.getString(R.string.commentMessage), awaitMessage());
    }
}
