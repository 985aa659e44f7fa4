/*
 * Follows a new patient's appointments through the home screen. The appointments tab first shows
 * the no-results text. After an appointment is booked through BookAppointmentJobTest.book,
 * returning to the home tab schedules a reminder alarm. The test checks the alarm's trigger time
 * and finds the booked doctor in the list. It then hands the alarm's saved intent to
 * AppointmentReceiver, as the system would when the alarm fires, and checks the notification's
 * text.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.text;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.obrira.android.AppointmentReceiver;
import com.obrira.android.R;
import com.obrira.android.fragment.AppointmentFragment;
import com.obrira.android.home.HomeActivity;
import com.obrira.android.utils.PreferenceHelper;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AppointmentJobTest {

    @Test
    public void listShowsTheAppointmentAndItsReminderNotifies() throws Exception {
        String token = signIn("Huda");
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The bottom bar's children are tabs by index; here 0 is home and 1 is appointments.
        ViewGroup tabs = home.findViewById(R.id.bottomBar);
        // A new user has no appointments yet.
        tabs.getChildAt(1).performClick();
        // The history tab, picked before the list's answer comes, is shown once it comes.
        home.getFragmentManager().executePendingTransactions();
        TabLayout kinds = home.getFragmentManager().findFragmentById(R.id.fl_container).getView().findViewById(R.id.tabs);
        kinds.getTabAt(1).select();
        // The container may still hold another fragment until the list's answer arrives, so the
        // test waits for AppointmentFragment.
        waitFor(() -> home.getFragmentManager().findFragmentById(R.id.fl_container) instanceof AppointmentFragment);
        TextView empty = home.getFragmentManager().findFragmentById(R.id.fl_container).getView().findViewById(R.id.empty_view);
        waitFor(empty::isShown);
        assertEquals(home.getString(R.string.no_result_found), empty.getText().toString());

        // The returned Calendar is the booked time; the 14 passed here agrees with the 02:00 PM
        // that the notification must end with.
        Calendar at = BookAppointmentJobTest.book(token, new PreferenceHelper(app).getId(), 1, 14);
        // Back on the home tab, the reminder is scheduled, due 15 minutes before the appointment.
        tabs.getChildAt(0).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        // peekNextScheduledAlarm only looks, while getNextScheduledAlarm also takes the alarm off
        // the shadow's queue.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // 15 * 60 * 1000 is 900000 ms, so an appointment at 14:00 must trigger at 13:45 the same
        // day.
        assertEquals(at.getTimeInMillis() - 15 * 60 * 1000, alarm.getTriggerAtMs());

        tabs.getChildAt(1).performClick();
        waitFor(() -> home.findViewById(R.id.recyclerView) != null);
        RecyclerView list = rows(home.findViewById(R.id.recyclerView), 1);
        assertEquals("Dr. Amal Haddad", text(list, 0, R.id.txtGpName));

        // When due, the system hands the alarm's intent to the receiver, which notifies the patient.
        new AppointmentReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(() -> shown.size() == 1);
        // EXTRA_BIG_TEXT holds the expanded text, which must contain the doctor's name and end
        // with the appointment time.
        String text = shown.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
        assertTrue(text, text.contains("Dr. Amal Haddad") && text.endsWith("02:00 PM"));
    }
}
