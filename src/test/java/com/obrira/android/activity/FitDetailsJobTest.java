/*
 * Robolectric tests put a reading in place and then check that the matching detail screen charts
 * it. A reading gets there in one of three ways: through the app's measurement entry screen,
 * straight into Google Fit's history client, or into the Firebase database. The test then clicks
 * the matching card on GoogleFitActivity and waits for the detail screen's chart.
 * chartsOverTheMonth is the shared check: it presses the second range button, confirms that the
 * from field shows the date 30 days back, and waits until the chart holds the value. The step and
 * weight tests also check how points combine: today's steps are summed, today's weights averaged,
 * and a custom to-date leaves later days out.
 */
package com.obrira.android.activity;

import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.firebase.database.FirebaseDatabase;
import com.obrira.android.Clinic;
import com.obrira.android.ClinicScreens;
import com.obrira.android.R;
import com.obrira.android.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FitDetailsJobTest {

    private PreferenceHelper pref;

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each one starts signed in under the same name with fresh
        // preferences.
        Clinic.signIn("Dina");
        pref = new PreferenceHelper(RuntimeEnvironment.getApplication());
    }

    /** Enters a reading on the app's own entry screen. */
    private static void measure(String type, String value, String second) {
        // The type extra tells the entry screen which measurement it records; the strings are the
        // ones the tests pass in.
        Intent entry = new Intent(RuntimeEnvironment.getApplication(), CarePlanMeasurmentActivity.class).putExtra("type", type);
        CarePlanMeasurmentActivity screen = Robolectric.buildActivity(CarePlanMeasurmentActivity.class, entry).setup().get();
        ((EditText) screen.findViewById(R.id.edt_data)).setText(value);
        // Only two-value readings, such as blood pressure, fill the second field; pass null for
        // single-value readings.
        if (second != null) {
            ((EditText) screen.findViewById(R.id.edt_data2)).setText(second);
        }
        // Nothing waits here; the later wait for the chart covers the save.
        screen.findViewById(R.id.submit).performClick();
    }

    /** Opens the detail screen behind that card of the health data screen. */
    private static Activity open(int card) {
        // A fresh GoogleFitActivity is built so the card click starts its detail screen, which
        // openNext then returns.
        GoogleFitActivity fit = Robolectric.buildActivity(GoogleFitActivity.class).setup().get();
        fit.findViewById(card).performClick();
        return ClinicScreens.openNext(fit);
    }

    /** Picks the last month on the screen's range buttons and waits until its chart has the value. */
    static void chartsOverTheMonth(Activity screen, float value) {
        ((RadioGroup) screen.findViewById(R.id.radio_menu1)).getChildAt(1).performClick();
        // The expected from date is today minus 30 days.
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -30);
        // Locale.US keeps the digits in the expected yyyy-MM-dd text plain ASCII, whatever the
        // device's default locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(from.getTime()),
            ((EditText) screen.findViewById(R.id.date_from_ratings)).getText().toString());
        // The chart fills asynchronously, so the test waits instead of asserting right away.
        waitFor(() -> Clinic.charted(screen, value));
    }

    @Test
    public void theStepCounterAddsUpTodaysStepsFromGoogleFit() {
        GoogleFitActivity fit = Robolectric.buildActivity(GoogleFitActivity.class).setup().get();
        // A raw step-delta source under the app's own package, as a phone's step counter would
        // write it.
        DataSource phone = new DataSource.Builder().setAppPackageName(fit).setDataType(DataType.TYPE_STEP_COUNT_DELTA)
            .setType(DataSource.TYPE_RAW).build();
        DataSet steps = DataSet.create(phone);
        long now = System.currentTimeMillis();
        // Two points of 1200 and 300 steps, each stamped that many milliseconds before now, so
        // both fall on today and the counter must show their sum, 1500.
        for (int n : new int[] {1200, 300}) {
            DataPoint walk = steps.createDataPoint().setTimestamp(now - n, TimeUnit.MILLISECONDS);
            walk.getValue(Field.FIELD_STEPS).setFloat(n);
            steps.add(walk);
        }
        // The insert task is not awaited; the wait on the screen text below covers it.
        Fitness.getHistoryClient(fit, GoogleSignIn.getAccountForExtension(fit, FitnessOptions.builder().build())).insertData(steps);

        fit.findViewById(R.id.steps_card).performClick();
        Activity counter = ClinicScreens.openNext(fit);
        // The expected line is today's date in dd MMMM form, in the default locale, followed by ":
        // 1500".
        String today = new SimpleDateFormat("dd MMMM").format(new Date(now)) + ": 1500";
        waitFor(() -> ClinicScreens.describe(counter).contains(today));
    }

    @Test
    public void theBloodPressureEnteredIsChartedOverTheMonth() {
        // The first field gets 80 and the second 120; the second value, 120, is the one looked for
        // on the chart.
        measure("blood-pressure", "80", "120");
        chartsOverTheMonth(open(R.id.blood_pressure_card), 120f);
    }

    @Test
    public void theBloodSugarEnteredIsChartedOverTheMonth() {
        measure("blood-glucose", "110", null);
        chartsOverTheMonth(open(R.id.glucose_card), 110f);
    }

    @Test
    public void anOxygenReadingIsChartedOverTheMonth() {
        // Twenty days back: inside the month that the button and the from field name.
        long at = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(20);
        // Written straight to Firebase under oxygen-saturation, then the user id, then the
        // timestamp, then value; the entry screen is not used.
        FirebaseDatabase.getInstance().getReference("oxygen-saturation").child(String.valueOf(pref.getId()))
            .child(String.valueOf(at)).child("value").setValue(97);
        chartsOverTheMonth(open(R.id.oxygen_card), 97f);
    }

    @Test
    public void theTemperatureEnteredIsChartedOverTheMonth() {
        measure("body-temp", "37.2", null);
        // A decimal reading, so the chart must keep the fraction.
        chartsOverTheMonth(open(R.id.temperature_card), 37.2f);
    }

    @Test
    public void theDaysAverageWeightFromGoogleFitIsCharted() {
        GoogleFitActivity fit = Robolectric.buildActivity(GoogleFitActivity.class).setup().get();
        DataSource scale = new DataSource.Builder().setAppPackageName(fit).setDataType(DataType.TYPE_WEIGHT)
            .setType(DataSource.TYPE_RAW).build();
        DataSet weight = DataSet.create(scale);
        long now = System.currentTimeMillis();
        for (float kg : new float[] {70f, 72f}) {
            // The cast binds to kg first, so the points sit 70 and 72 seconds before now, both
            // today, and the day's average is (70 + 72) / 2 = 71.
            DataPoint point = weight.createDataPoint().setTimestamp(now - (long) kg * 1000, TimeUnit.MILLISECONDS);
            point.getValue(Field.FIELD_WEIGHT).setFloat(kg);
            weight.add(point);
        }
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DATE, -2);
        // Noon two days back keeps this 68 kg point well inside that day, away from midnight.
        before.set(Calendar.HOUR_OF_DAY, 12);
        DataPoint old = weight.createDataPoint().setTimestamp(before.getTimeInMillis(), TimeUnit.MILLISECONDS);
        old.getValue(Field.FIELD_WEIGHT).setFloat(68f);
        weight.add(old);
        Fitness.getHistoryClient(fit, GoogleSignIn.getAccountForExtension(fit, FitnessOptions.builder().build())).insertData(weight);

        fit.findViewById(R.id.weight_card).performClick();
        Activity chart = ClinicScreens.openNext(fit);
        // Over the month, today's point is the average, 71, not either raw value.
        chartsOverTheMonth(chart, 71f);
        // With data present, the no-data text must not be visible.
        assertTrue(chart.findViewById(R.id.no_data_text).getVisibility() != android.view.View.VISIBLE);

        // Custom, then a to-date before today: the chart runs from the from field to the end of that day.
        ((RadioGroup) chart.findViewById(R.id.radio_menu1)).getChildAt(4).performClick();
        // Clicking the to-date field opens a DatePickerDialog, taken below as the latest dialog.
        chart.findViewById(R.id.date_to_ratings).performClick();
        DatePickerDialog to = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Moves the to-date to the day of the old point, two days back.
        to.updateDate(before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DAY_OF_MONTH));
        to.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chart must now hold the 68 kg point and no longer today's 71, since today is after
        // the to-date.
        waitFor(() -> Clinic.charted(chart, 68f) && !Clinic.charted(chart, 71f));
    }
}
