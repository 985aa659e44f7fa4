package com.obrira.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrira.android.model.UserModel;
import com.obrira.android.utils.ApiService;
import com.obrira.android.utils.PreferenceHelper;
import com.obrira.android.webservice.ApiInterface;
import com.obrira.android.webservice.LoginResponse;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.clinic.ClinicServer;

/** Shared set-up of the job tests: the clinic stand-in, a signed-in account, waiting for replies. */
public final class Clinic {

    static {
        // Retrofit delivers callbacks on the main looper only where java.vm.name is "Dalvik", as on a
        // phone; OkHttp keeps the JVM's own TLS platform, chosen first.
        okhttp3.internal.platform.Platform.get();
        // A spinner tells its listener of a new selection after layout, with the selected view, as
        // on a phone (not at once with no view).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private Clinic() {
    }

    /** The app's own API client, pointed at the stand-in. */
    public static ApiInterface api() throws IOException {
        ClinicServer.start();
        return ApiService.getInstance();
    }

    /**
     * Registers a new account on the stand-in, signs it in and keeps the session in the app's
     * preferences as the sign-in screen does; returns the token.
     */
    public static String signIn(String firstName) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        String email = firstName.toLowerCase() + "." + UUID.randomUUID().toString().substring(0, 8) + "@mail.test";
        HashMap<String, String> form = new HashMap<>();
        form.put("FirstName", firstName);
        form.put("LastName", "Tester");
        form.put("EmailAddress", email);
        form.put("Password", "secret12");
        api().callRegistrationWS("1", form).execute();
        form.clear();
        form.put("EmailAddress", email);
        form.put("Password", "secret12");
        LoginResponse login = api().callLoginWS("1", form).execute().body();
        UserModel user = login.getSignInParentModel().getUserModel();
        PreferenceHelper pref = new PreferenceHelper(RuntimeEnvironment.getApplication());
        pref.setLogin(true);
        pref.setPassword("secret12");
        pref.setId(user.getId());
        pref.setMainId(user.getId());
        pref.setToken(login.getSignInParentModel().getToken());
        pref.setEmail(email);
        pref.setFirstName(firstName);
        pref.setMainFirstName(firstName);
        pref.setLastName("Tester");
        pref.setMainLastName("Tester");
        pref.setIsMainUser(true);
        pref.setIsAllowMIA(user.isAllowMIA());
        return login.getSignInParentModel().getToken();
    }

    /** Runs the main looper until the condition holds (replies come back on it), at most 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Advances the clock a little too, so that pending layout passes run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the message dialog that BaseActivity.showMessage shows last, or null. */
    public static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = dialog.findViewById(R.id.txtMedicationName);
        return text == null ? null : text.getText().toString();
    }

    /** Waits for a message dialog and returns its text. */
    public static String awaitMessage() {
        waitFor(() -> message() != null);
        return message();
    }

    /** Waits until the list shows at least that many rows (laid out) and returns the list. */
    public static RecyclerView rows(RecyclerView list, int count) {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            return list.getAdapter() != null && list.getChildCount() >= count;
        });
        return list;
    }

    /**
     * Whether the screen's chart (chart1, a line chart, or chart, a column or line chart) shows a
     * point of that value.
     */
    public static boolean charted(android.app.Activity screen, float value) {
        java.util.List<Float> shown = new java.util.ArrayList<>();
        View chart = screen.findViewById(R.id.chart1);
        if (chart instanceof com.github.mikephil.charting.charts.LineChart
            && ((com.github.mikephil.charting.charts.LineChart) chart).getData() != null) {
            for (com.github.mikephil.charting.data.LineDataSet set
                : ((com.github.mikephil.charting.charts.LineChart) chart).getData().getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    shown.add(set.getEntryForIndex(i).getY());
                }
            }
        }
        chart = screen.findViewById(R.id.chart);
        if (chart instanceof lecho.lib.hellocharts.view.ColumnChartView) {
            for (lecho.lib.hellocharts.model.Column c
                : ((lecho.lib.hellocharts.view.ColumnChartView) chart).getColumnChartData().getColumns()) {
                for (lecho.lib.hellocharts.model.SubcolumnValue v : c.getValues()) {
                    shown.add(v.getValue());
                }
            }
        } else if (chart instanceof lecho.lib.hellocharts.view.LineChartView) {
            for (lecho.lib.hellocharts.model.Line l
                : ((lecho.lib.hellocharts.view.LineChartView) chart).getLineChartData().getLines()) {
                for (lecho.lib.hellocharts.model.PointValue v : l.getValues()) {
                    shown.add(v.getY());
                }
            }
        }
        return shown.contains(value);
    }

    /** The text of the view with that id inside row n of the list. */
    public static String text(RecyclerView list, int n, int id) {
        return ((TextView) list.getChildAt(n).findViewById(id)).getText().toString();
    }
}
