/*
 * Robolectric tests of the care plan screens. Before each test a user signs in, the dashboard is
 * built, and the test waits until its task list has an adapter. Each test walks from the dashboard
 * to a screen by taking the intent the shadow recorded and building the target activity from it.
 * Results are checked in several places: the server API, the shadowed AlarmManager and
 * NotificationManager, and Firebase. pref and dashboard are shared by every test in the class.
 */
package com.obrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obrira.android.AppointmentReceiver;
import com.obrira.android.R;
import com.obrira.android.Clinic;
import com.obrira.android.model.VitalSampleModel;
import com.obrira.android.utils.ApiService;
import com.obrira.android.utils.PreferenceHelper;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.clinic.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class CarePlanJobTest {

    /**
     * Gives tests the signed-in user's ID and the reminder text the screens store.
     */
    private PreferenceHelper pref;
    private CarePlanDashboardActivity dashboard;

    @Before
    public void openDashboard() throws Exception {
        Clinic.signIn("Amal");
        pref = new PreferenceHelper(RuntimeEnvironment.getApplication());
        dashboard = Robolectric.buildActivity(CarePlanDashboardActivity.class).setup().get();
        RecyclerView tasks = dashboard.findViewById(R.id.rv_tasks);
        // The tasks load asynchronously, and each test relies on the adapter being set.
        Clinic.waitFor(() -> tasks.getAdapter() != null);
    }

    /**
     * measure(0, 0) passes an UNSPECIFIED spec of size 0. The fixed 1000 by 4000 layout then gives
     * the list room to bind several rows, so getChildAt finds views.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    @Test
    public void dashboardListsThePlansVitalsAndOpensTheTappedOne() throws Exception {
        RecyclerView tasks = laidOut(dashboard.findViewById(R.id.rv_tasks));
        // The plan is expected to hold four vitals, with Heart Rate first.
        assertEquals(4, tasks.getAdapter().getItemCount());
        assertEquals("Heart Rate - heart-rate", ((TextView) tasks.getChildAt(0).findViewById(R.id.type)).getText().toString());

        tasks.getChildAt(0).findViewById(R.id.card).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CarePlanHeartRateActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row's sample travels as the Serializable "data" extra, and its high value
        // must be exactly 100.0.
        assertEquals(100.0, ((VitalSampleModel) next.getSerializableExtra("data")).getHighValue(), 0.0);

        dashboard.findViewById(R.id.care_plan_card).performClick();
        CarePlanDetailsActivity details = Robolectric.buildActivity(CarePlanDetailsActivity.class,
            shadowOf(dashboard).getNextStartedActivity()).setup().get();
        RecyclerView plans = details.findViewById(R.id.rv);
        Clinic.waitFor(() -> plans.getAdapter() != null);
        laidOut(plans);
        assertTrue(((TextView) plans.getChildAt(0).findViewById(R.id.type)).getText().toString().startsWith("Daily vitals"));
    }

    @Test
    public void aReminderAddedForAVitalIsScheduledAndListedAsAdded() {
        dashboard.findViewById(R.id.reminders_card).performClick();
        Intent toReminders = shadowOf(dashboard).getNextStartedActivity();
        CarePlanReminderDetailsActivity reminders = Robolectric.buildActivity(CarePlanReminderDetailsActivity.class, toReminders).setup().get();
        RecyclerView remaining = laidOut(reminders.findViewById(R.id.rv_remaining));
        // Before any reminder exists, all four vitals are listed as remaining and the no-data view
        // is visible.
        assertEquals(4, remaining.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, reminders.findViewById(R.id.no_data).getVisibility());

        remaining.getChildAt(0).findViewById(R.id.card).performClick();
        CarePlanAddReminderActivity add = Robolectric.buildActivity(CarePlanAddReminderActivity.class,
            shadowOf(reminders).getNextStartedActivity()).setup().get();
        // Saving before a time is chosen is refused with a toast and leaves the screen open.
        add.findViewById(R.id.save).performClick();
        assertEquals("Please select time", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.description)).setText("Measure before breakfast");
        add.findViewById(R.id.timez).performClick();
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Accepting the picker with its preset time fills the time field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper by the dialog before save is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        add.findViewById(R.id.save).performClick();
        assertTrue(add.isFinishing());
        assertEquals("Measure before breakfast", pref.getHeartRateReminder());
        AlarmManager alarms = (AlarmManager) add.getSystemService(Context.ALARM_SERVICE);
        // Exactly one alarm must be scheduled for the one reminder.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        // When due, the system hands the alarm's intent to the receiver, which notifies the patient.
        new AppointmentReceiver().onReceive(add, shadowOf(shadowOf(alarms).getScheduledAlarms().get(0).operation).getSavedIntent());
        Notification shown = shadowOf((NotificationManager) add.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The big text is "Heart Rate" joined directly to the chosen time text, with no separator.
        assertEquals("Heart Rate" + ((TextView) add.findViewById(R.id.timez)).getText(),
            shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());

        // The reminder list is rebuilt from the same intent so both lists are read fresh. One
        // vital is added, three remain, and the no-data view is gone.
        reminders = Robolectric.buildActivity(CarePlanReminderDetailsActivity.class, toReminders).setup().get();
        assertEquals(1, ((RecyclerView) reminders.findViewById(R.id.rv_added)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) reminders.findViewById(R.id.rv_remaining)).getAdapter().getItemCount());
        assertEquals(View.GONE, reminders.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void symptomsTickedTodayAreSavedForTheMorning() throws Exception {
        dashboard.findViewById(R.id.symptoms_card).performClick();
        CarePlanSymptomsActivity symptoms = Robolectric.buildActivity(CarePlanSymptomsActivity.class,
            shadowOf(dashboard).getNextStartedActivity()).setup().get();
        RecyclerView groups = symptoms.findViewById(R.id.rv);
        Clinic.waitFor(() -> groups.getAdapter() != null);
        laidOut(groups);
        // The first group's nested list holds the bleeding options.
        RecyclerView bleeding = laidOut(groups.getChildAt(0).findViewById(R.id.rv));
        TextView light = bleeding.getChildAt(0).findViewById(R.id.text);
        assertEquals("Light", light.getText().toString());
        light.performClick();
        int last = groups.getAdapter().getItemCount() - 1;
        // The last group is off-screen. Scrolling and laying out again binds its view so
        // findViewByPosition can return it.
        groups.scrollToPosition(last);
        laidOut(groups);
        View tests = groups.getLayoutManager().findViewByPosition(last);
        assertEquals("Tests", ((TextView) tests.findViewById(R.id.type)).getText().toString());
        laidOut(tests.findViewById(R.id.rv)).getChildAt(0).findViewById(R.id.text).performClick();

        // The connection drops before the clinic answers: the patient is not told it was saved.
        Field http = ClinicServer.class.getDeclaredField("http");
        http.setAccessible(true);
        HttpServer clinic = (HttpServer) http.get(ClinicServer.start());
        String save = ClinicServer.API + "CarePlan/SaveCarePlanSymptoms";
        // The handler reads the request and closes the exchange without sending a response, so the
        // app's save call fails. The more specific context takes this path over the general one.
        clinic.createContext(save, exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.close();
        });
        try {
            symptoms.findViewById(R.id.update).performClick();
            // The spinner shown for the save is brought to the front of the content.
            ViewGroup content = symptoms.findViewById(android.R.id.content);
            View spinner = content.getChildAt(content.getChildCount() - 1);
            // The spinner going away marks the end of the failed request.
            Clinic.waitFor(() -> spinner.getVisibility() == View.GONE);
            assertNotEquals("Care Plan Symptoms saved successfully!", Clinic.message());
        } finally {
            // Removing the context in finally lets the second save, and any later test, reach the
            // normal handler.
            clinic.removeContext(save);
        }

        symptoms.findViewById(R.id.update).performClick();
        assertEquals("Care Plan Symptoms saved successfully!", Clinic.awaitMessage());
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Reads the morning ("AM") symptoms for today. Both ticked options must appear in the
        // stored JSON-like string, and a failure shows that string.
        String saved = ApiService.getInstance().callGetCarePlanSymptoms(String.valueOf(pref.getId()), today, "AM")
            .execute().body().getData().getSymptomString();
        assertTrue(saved, saved.contains("\"Bleeding\":[\"Light\"]") && saved.contains("\"Tests\":[\"Ovulation Test Pos.\"]"));
    }

    @Test
    public void aHeartRateEnteredByHandIsStoredUnderTheUser() {
        RecyclerView tasks = laidOut(dashboard.findViewById(R.id.rv_tasks));
        tasks.getChildAt(0).findViewById(R.id.card).performClick();
        CarePlanHeartRateActivity heart = Robolectric.buildActivity(CarePlanHeartRateActivity.class,
            shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("100.0", ((TextView) heart.findViewById(R.id.upper)).getText().toString());

        heart.findViewById(R.id.add_measurment).performClick();
        CarePlanMeasurmentActivity entry = Robolectric.buildActivity(CarePlanMeasurmentActivity.class,
            shadowOf(heart).getNextStartedActivity()).setup().get();
        ((EditText) entry.findViewById(R.id.edt_data)).setText("72");
        entry.findViewById(R.id.submit).performClick();
        assertTrue(entry.isFinishing());

        List<Object> values = new ArrayList<>();
        // A one-off read of this user's heart-rate readings collects each reading's "value".
        FirebaseDatabase.getInstance().getReference("heart-rate").child(String.valueOf(pref.getId()))
            .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    for (DataSnapshot reading : snapshot.getChildren()) {
                        values.add(reading.child("value").getValue());
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        // Idling the main looper delivers the Firebase callback before the list is checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, values.size());
        // The stored value is compared as a float, so 72 must be stored as a number, not text.
        assertEquals(72f, ((Number) values.get(0)).floatValue(), 0f);
    }
}
