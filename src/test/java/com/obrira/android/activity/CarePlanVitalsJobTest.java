package com.obrira.android.activity;

import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;
import com.obrira.android.Clinic;
import com.obrira.android.ClinicScreens;
import com.obrira.android.R;
import com.obrira.android.utils.PreferenceHelper;

import lecho.lib.hellocharts.view.ColumnChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarePlanVitalsJobTest {

    /**
     * Opens the plan's vital in that row of the care plan dashboard, checks the plan's upper limit where
     * the screen shows it,
     * enters readings on its add button and waits until the month's chart shows the first one.
     */
    private static Activity measureFromThePlan(int row, String upper, float shown, String... reading) throws Exception {
        CarePlanDashboardActivity dashboard = Robolectric.buildActivity(CarePlanDashboardActivity.class).setup().get();
        RecyclerView tasks = dashboard.findViewById(R.id.rv_tasks);
        Clinic.rows(tasks, 4).getChildAt(row).findViewById(R.id.card).performClick();
        Activity vital = ClinicScreens.openNext(dashboard);
        if (upper != null) {
            assertEquals(upper, ((TextView) vital.findViewById(R.id.upper)).getText().toString());
        }
        ((RadioGroup) vital.findViewById(R.id.radio_menu1)).getChildAt(1).performClick();

        vital.findViewById(R.id.add_measurment).performClick();
        Activity entry = ClinicScreens.openNext(vital);
        ((EditText) entry.findViewById(R.id.edt_data)).setText(reading[0]);
        if (reading.length > 1) {
            ((EditText) entry.findViewById(R.id.edt_data2)).setText(reading[1]);
        }
        entry.findViewById(R.id.submit).performClick();
        waitFor(() -> Clinic.charted(vital, shown));
        return vital;
    }

    @Test
    public void aBloodSugarReadingIsChartedOnThePlansVital() throws Exception {
        Clinic.signIn("Mona");
        // Eleven earlier readings this month, one a day, each still charted on its day.
        for (int days = 2; days <= 12; days++) {
            FirebaseDatabase.getInstance().getReference("blood-glucose")
                .child(String.valueOf(new PreferenceHelper(RuntimeEnvironment.getApplication()).getId()))
                .child(String.valueOf(System.currentTimeMillis() - days * 86400000L)).child("value").setValue(100f + days);
        }
        Activity vital = measureFromThePlan(1, "140.0", 110f, "110");
        assertTrue(Clinic.charted(vital, 112f));
    }

    @Test
    public void aTemperatureReadingIsChartedOnThePlansVital() throws Exception {
        Clinic.signIn("Mona");
        Activity vital = measureFromThePlan(2, null, 37.2f, "37.2");
        // One column for each of the month's 31 days, though the new reading ran the query again.
        assertEquals(31, ((ColumnChartView) vital.findViewById(R.id.chart)).getColumnChartData().getColumns().size());
    }

    @Test
    public void aBloodPressureReadingIsChartedOnThePlansVital() throws Exception {
        Clinic.signIn("Mona");
        measureFromThePlan(3, "120.0", 118f, "78", "118");
    }
}
