/*
 * Robolectric tests of the home dashboard. One test plants a heart-rate reading in the fitness
 * history under a time zone chosen so that local time is mid-afternoon. It then checks the chart,
 * the greeting, the blog list and the messages card. Two tests read the usage-log entry that
 * opening home sends to the clinic server, and check its fields and time format, including under
 * an Arabic default locale. The default zone and locale are captured when each test instance is
 * created and restored after it.
 */
package com.obrira.android.home;

import static com.obrira.android.Clinic.rows;
import static com.obrira.android.Clinic.signIn;
import static com.obrira.android.Clinic.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.gson.JsonObject;
import com.obrira.android.Clinic;
import com.obrira.android.R;
import com.obrira.android.activity.ConversationsActivity;
import com.obrira.android.activity.ViewBlogActivity;
import com.obrira.android.utils.PreferenceHelper;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.clinic.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class HomeDashboardJobTest {

    /**
     * Captured before any test changes the default, so restoreTheZone can put back the JVM-wide
     * value and later tests are not run in a shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Saved for the same reason as the zone; the Arabic test changes the JVM-wide default locale.
     */
    private final Locale language = Locale.getDefault();

    @After
    public void restoreTheZone() {
        TimeZone.setDefault(zone);
    }

    @After
    public void restoreTheLanguage() {
        Locale.setDefault(language);
    }

    @Test
    public void dashboardGreetsThePatientShowsBlogsAndOpensMessages() throws Exception {
        signIn("Nour");
        // In the afternoon of the phone's clock, a heart rate read at 9 this morning is on the day's chart.
        ZoneOffset afternoon = ZoneOffset.ofHours(14 - ZonedDateTime.now(ZoneOffset.UTC).getHour());
        // The offset is 14 minus the current UTC hour, so local time becomes 14:xx. For example,
        // UTC 10:30 gives +4 and 14:30 locally, and UTC 20:00 gives -6 and 14:00. Every hour from
        // 0 to 23 gives -9 to +14, within ZoneOffset's ±18 limit.
        TimeZone.setDefault(TimeZone.getTimeZone(afternoon));
        Application app = RuntimeEnvironment.getApplication();
        // A raw heart-rate data source tied to the app's package.
        DataSet heart = DataSet.create(new DataSource.Builder().setAppPackageName(app)
            .setDataType(DataType.TYPE_HEART_RATE_BPM).setType(DataSource.TYPE_RAW).build());
        // Stamped at 09:00 local time today, which is earlier than the local 14:xx, so the reading
        // falls in the part of the day already passed.
        DataPoint point = heart.createDataPoint().setTimestamp(
            LocalDate.now(afternoon).atTime(9, 0).toInstant(afternoon).toEpochMilli(), TimeUnit.MILLISECONDS);
        point.getValue(com.google.android.gms.fitness.data.Field.FIELD_BPM).setFloat(64f);
        heart.add(point);
        Fitness.getHistoryClient(app, GoogleSignIn.getAccountForExtension(app, FitnessOptions.builder().build()))
            .insertData(heart);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The chart fills asynchronously, so the test waits until a 64 bpm value is charted before
        // it checks the rest of the dashboard.
        waitFor(() -> Clinic.charted(home, 64f));
        assertEquals("Welcome Nour Tester,", ((TextView) home.findViewById(R.id.txt_usrName)).getText().toString());
        assertEquals("Nour Tester", ((TextView) home.findViewById(R.id.patient_name)).getText().toString());

        // Two blog rows are expected before the first is tapped.
        RecyclerView blogs = rows(home.findViewById(R.id.rv), 2);
        assertEquals("Wellbeing", ((TextView) home.findViewById(R.id.blogtype1)).getText().toString());
        blogs.getChildAt(0).performClick();
        Intent blog = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewBlogActivity.class.getName(), blog.getComponent().getClassName());
        // The blog URL must be rooted at the clinic server's base URL.
        assertTrue(blog.getStringExtra("url").startsWith(ClinicServer.start().url()));

        home.findViewById(R.id.messages_card).performClick();
        assertEquals(ConversationsActivity.class.getName(),
            shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingTheDashboardIsLoggedAtTheClinic() throws Exception {
        signIn("Iman");
        JsonObject entry = dashboardLogEntry();
        assertEquals("IN", entry.get("Action").getAsString());
        assertEquals("MiaView", entry.get("Message").getAsString());
        assertEquals("Android", entry.get("Controller").getAsString());
        // The pattern requires yyyy-MM-ddTHH:mm:ss followed by an offset written as four digits
        // with no colon, for example +0200.
        assertTrue(entry.get("ActivityTime").getAsString().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}"));
    }

    @Test
    public void openingTheDashboardInArabicLogsTheTimeInWesternDigits() throws Exception {
        signIn("Huda");
        // A patient who chose Arabic: the time still goes out in Western digits.
        Locale.setDefault(new Locale("ar"));
        // Under an Arabic default locale, a locale-sensitive formatter can print Arabic-Indic
        // digits. Java's \d matches only ASCII 0-9 by default, so such a time would fail the
        // pattern.
        String time = dashboardLogEntry().get("ActivityTime").getAsString();
        // The time is passed as the failure message, so a mismatch shows the actual value.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d[+-]\\d{4}"));
    }

    /** The first usage-log entry that the clinic gets once the signed-in patient's dashboard opens. */
    @SuppressWarnings("unchecked")
    private static JsonObject dashboardLogEntry() throws Exception {
        // Building home is what sends the log entry; the activity itself is not needed afterwards.
        Robolectric.buildActivity(HomeActivity.class).setup();
        int me = new PreferenceHelper(RuntimeEnvironment.getApplication()).getId();
        // The stand-in keeps the entries it was sent; the app has no call that reads them back.
        Field records = ClinicServer.class.getDeclaredField("records");
        // The private records map is read by reflection. Entries are keyed by "log:" followed by
        // the signed-in user's id.
        records.setAccessible(true);
        Map<String, List<JsonObject>> kept = (Map<String, List<JsonObject>>) records.get(ClinicServer.start());
        // Waits until the user's list is non-empty; getOrDefault returns an empty list while the
        // key is still missing, which avoids a null.
        waitFor(() -> !kept.getOrDefault("log:" + me, java.util.Collections.emptyList()).isEmpty());
        // Returns the first entry logged for this user.
        return kept.get("log:" + me).get(0);
    }
}
