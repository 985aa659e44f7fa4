/*
 * Robolectric tests cover the health data screens after a blood pressure of 80 and 120 has been
 * entered. The before-test method signs in, checks that the entry fields are labelled Diastolic
 * then Systolic, and submits the reading. The tests check several things: the summary shows the
 * reading systolic first; the heart-rate chart shows the user's reading and, with a custom
 * from-date, a 40-day-old one; and the BMI calculator gives its validation messages and result.
 * They also check that a weight written to Google Fit after the settings fragment enables access
 * posts a notification. The last test starts SplashActivity and reads ClinicServer's records
 * through reflection, to check that yesterday's Fit readings were uploaded and that the sync time
 * moved.
 */
package com.obrira.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.HealthDataTypes;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonObject;
import com.obrira.android.Clinic;
import com.obrira.android.fragment.HealthDataFragment;
import com.obrira.android.R;
import com.obrira.android.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.clinic.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitJobTest {

    /**
     * Set after sign-in and used for the user id, the Google Fit setup flag and the last sync
     * time.
     */
    private PreferenceHelper pref;

    @Before
    public void enterABloodPressure() throws Exception {
        // Signs in before every test, so each one starts with this user and this blood pressure
        // entry.
        Clinic.signIn("Sara");
        pref = new PreferenceHelper(RuntimeEnvironment.getApplication());
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), CarePlanMeasurmentActivity.class)
            .putExtra("type", "blood-pressure");
        // Built with the blood-pressure type, so the screen shows two labelled fields.
        CarePlanMeasurmentActivity measure = Robolectric.buildActivity(CarePlanMeasurmentActivity.class, entry).setup().get();
        // Entered as the fields are labelled: the first is read as diastolic, the second as systolic.
        assertEquals("Diastolic", ((TextView) measure.findViewById(R.id.edt_value)).getText().toString());
        // The labels fix which field is which, so 80 below is the diastolic and 120 the systolic
        // value.
        assertEquals("Systolic", ((TextView) measure.findViewById(R.id.edt_value2)).getText().toString());
        ((EditText) measure.findViewById(R.id.edt_data)).setText("80");
        ((EditText) measure.findViewById(R.id.edt_data2)).setText("120");
        // Submitted without waiting; the tests that read the reading wait for it themselves.
        measure.findViewById(R.id.submit).performClick();
    }

    @Test
    public void healthDataShowsTheBloodPressureReadFromGoogleFit() {
        GoogleFitActivity fit = Robolectric.buildActivity(GoogleFitActivity.class).setup().get();
        TextView pressure = fit.findViewById(R.id.txt_blood_pressure);
        // The summary fills asynchronously; the slash appears only once both values are shown.
        Clinic.waitFor(() -> pressure.getText().toString().contains("/"));
        String shown = pressure.getText().toString();
        // Systolic comes first, so the text must start with 120 and hold /80 after it.
        assertTrue(shown, shown.startsWith("120") && shown.contains("/80"));
    }

    @Test
    public void theHeartRateChartShowsTheUsersOwnReadings() {
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), CarePlanMeasurmentActivity.class)
            .putExtra("type", "heart-rate");
        CarePlanMeasurmentActivity measure = Robolectric.buildActivity(CarePlanMeasurmentActivity.class, entry).setup().get();
        ((EditText) measure.findViewById(R.id.edt_data)).setText("72");
        measure.findViewById(R.id.submit).performClick();

        // Built directly rather than through its card on the health data screen.
        FitHeartRateActivity heart = Robolectric.buildActivity(FitHeartRateActivity.class).setup().get();
        RadioGroup ranges = heart.findViewById(R.id.radio_menu1);
        // The second range button, the same one chartsOverTheMonth uses in the detail tests.
        ranges.getChildAt(1).performClick();
        // Waits until the chart has data before reading its first data set.
        Clinic.waitFor(() -> ((LineChart) heart.findViewById(R.id.chart1)).getData() != null);
        LineDataSet days = ((LineChart) heart.findViewById(R.id.chart1)).getData().getDataSetByIndex(0);
        boolean shown = false;
        for (int i = 0; i < days.getEntryCount(); i++) {
            // Any entry equal to 72 is enough; the exact float comparison holds because 72 is
            // stored exactly.
            shown |= days.getEntryForIndex(i).getY() == 72f;
        }
        assertTrue(shown);

        // Custom, and a from-date 45 days back: a reading 40 days old is charted.
        FirebaseDatabase.getInstance().getReference("heart-rate").child(String.valueOf(pref.getId()))
            .child(String.valueOf(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40))).child("value").setValue(65);
        // The fifth range button is Custom, which lets the from field be picked.
        ranges.getChildAt(4).performClick();
        heart.findViewById(R.id.date_from_ratings).performClick();
        Calendar from = Calendar.getInstance();
        // 45 days back, so the reading written 40 days ago falls inside the range.
        from.add(Calendar.DATE, -45);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 65 reading comes from Firebase, so the test waits until the chart has picked it up.
        Clinic.waitFor(() -> Clinic.charted(heart, 65f));
    }

    @Test
    public void theBmiCalculatorAsksForHeightThenGivesTheIndex() {
        FitBmiActivity bmi = Robolectric.buildActivity(FitBmiActivity.class).setup().get();
        bmi.findViewById(R.id.add).performClick();
        // The add button starts BodyMassIndexActivity, which is built from that started intent.
        BodyMassIndexActivity calculator = Robolectric.buildActivity(BodyMassIndexActivity.class,
            org.robolectric.Shadows.shadowOf(bmi).getNextStartedActivity()).setup().get();
        ((EditText) calculator.findViewById(R.id.weight)).setText("81");
        calculator.findViewById(R.id.check_btn).performClick();
        // With only the weight filled in, the height check fails first.
        assertEquals("Please input height", Clinic.awaitMessage());
        ((EditText) calculator.findViewById(R.id.height)).setText(".");
        calculator.findViewById(R.id.check_btn).performClick();
        // A lone "." is not a number, so a different message is given.
        assertEquals("Please input a valid number", Clinic.awaitMessage());

        ((EditText) calculator.findViewById(R.id.height)).setText("180");
        calculator.findViewById(R.id.check_btn).performClick();
        // 81 kg at 180 cm gives 81 / (1.8 × 1.8) = 81 / 3.24 = 25, shown with two decimals.
        assertEquals("Your Body Mass index is 25.00",
            ((TextView) calculator.findViewById(R.id.result)).getText().toString());
    }

    @Test
    public void newWeightInGoogleFitPostsTheUpdateNotification() {
        SettingsActivity host = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        HealthDataFragment health = new HealthDataFragment();
        // commitNow attaches the fragment to the host at once, so it is ready when accessGoogleFit
        // is called on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, health).commitNow();
        health.accessGoogleFit();
        // Google Fit access is set up asynchronously, so the test waits for the stored setup flag
        // before writing data.
        Clinic.waitFor(() -> pref.getIfGoogleFitSetup());

        DataSource scale = new DataSource.Builder().setAppPackageName(host).setDataType(DataType.TYPE_WEIGHT)
            .setType(DataSource.TYPE_RAW).build();
        DataSet weight = DataSet.create(scale);
        // The weight is stamped now so it counts as new data.
        DataPoint point = weight.createDataPoint().setTimestamp(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        point.getValue(Field.FIELD_WEIGHT).setFloat(70f);
        weight.add(point);
        Fitness.getHistoryClient(host, GoogleSignIn.getAccountForExtension(host, FitnessOptions.builder().build()))
            .insertData(weight);
        NotificationManager notes = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously after the new weight is seen.
        Clinic.waitFor(() -> !shadowOf(notes).getAllNotifications().isEmpty());
        // The first posted notification must be on channel "12".
        assertEquals("12", shadowOf(notes).getAllNotifications().get(0).getChannelId());
    }

    /** A reading that another device wrote to Google Fit at that time. */
    private static void written(DataType type, float value, Calendar at) {
        // The application context is used for both the data source and the history client.
        Application app = RuntimeEnvironment.getApplication();
        DataSet set = DataSet.create(new DataSource.Builder().setAppPackageName(app).setDataType(type)
            .setType(DataSource.TYPE_RAW).build());
        DataPoint point = set.createDataPoint().setTimestamp(at.getTimeInMillis(), TimeUnit.MILLISECONDS);
        // The value goes into the type's first field, so the same helper works for the oxygen and
        // temperature types used below.
        point.getValue(type.getFields().get(0)).setFloat(value);
        set.add(point);
        Fitness.getHistoryClient(app, GoogleSignIn.getAccountForExtension(app, FitnessOptions.builder().build()))
            .insertData(set);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void theStartUploadsNewFitReadingsAndMovesTheSyncTime() throws Exception {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday at 16:10, an afternoon hour, so the 12-hour form with PM can be checked.
        at.set(Calendar.HOUR_OF_DAY, 16);
        at.set(Calendar.MINUTE, 10);
        written(HealthDataTypes.TYPE_OXYGEN_SATURATION, 97f, at);
        written(HealthDataTypes.TYPE_BODY_TEMPERATURE, 36.8f, at);
        // Read before the splash screen runs, so a change shows that a sync happened.
        long before = pref.getLastSyncTimeGoogleFit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Starting SplashActivity begins the upload; the test waits until the stored sync time
        // changes.
        Clinic.waitFor(() -> pref.getLastSyncTimeGoogleFit() != before);
        assertNotEquals(before, (long) pref.getLastSyncTimeGoogleFit());

        // The clinic got each reading under its own name, at its time on a 12-hour clock.
        java.lang.reflect.Field records = ClinicServer.class.getDeclaredField("records");
        records.setAccessible(true);
        Map<String, String> sent = new HashMap<>();
        // Readings are looked up under "healthkit:" plus the user id; each reading's Key maps to
        // its DateTime, and a later reading with the same Key overwrites an earlier one.
        for (JsonObject reading : ((Map<String, List<JsonObject>>) records.get(ClinicServer.start())).get("healthkit:" + pref.getId())) {
            sent.put(reading.get("Key").getAsString(), reading.get("DateTime").getAsString());
        }
        // 16:10 on a 12-hour clock is 04:10 PM, after yesterday's date in yyyy-MM-dd form.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(at.getTime()) + " 04:10 PM";
        assertEquals(yesterday, sent.get("Oxygen Saturation"));
        // Both readings were written at the same time, so both must carry the same DateTime.
        assertEquals(yesterday, sent.get("Body Temperature"));
    }
}
