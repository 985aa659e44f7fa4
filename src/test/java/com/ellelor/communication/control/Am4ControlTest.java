/*
 * Drives Am4Control against a StandInActivityMonitor built with the same key, or with a second
 * control holding a wrong key. Connection states and action results go to one MonitorHarness.
 * Posted work only runs when the main looper is idled, either directly or inside
 * MonitorHarness.last. The tests cover connecting, user info, syncing activity and sleep (synced
 * records are cleared), alarms and the reminder, refusal of a mismatched key, and disconnect.
 */
package com.ellelor.communication.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellelor.communication.base.comm.StandInActivityMonitor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Am4ControlTest {

    private static final String MAC = "8CDE52000004";
    private final MonitorHarness h = new MonitorHarness();
    private StandInActivityMonitor monitor;
    private Am4Control control;

    @Before
    public void setUp() {
        monitor = new StandInActivityMonitor("AM4", MAC, "k3y", h.commCallback);
        control = new Am4Control(monitor, RuntimeEnvironment.getApplication(), MAC, "AM4", "k3y",
                h.commCallback, h.insCallback);
    }

    @Test
    public void connectsThenReadsUserInfoAndActivity() throws Exception {
        control.init();
        // init posts its state report to the main looper, so states stays empty until the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, (int) h.states.get(0));

        // The reply has age 30 and height 175, the reverse of the order of the first two arguments
        // here; Am3Control's call passes them the other way round.
        control.setUserInfo(175, 30, 70f, 0, 1, 0, 1);
        control.getUserInfo();
        JSONObject info = h.last("userinfo_am");
        assertEquals(30, info.getInt("age"));
        assertEquals(175, info.getInt("height"));
        assertEquals(79, info.getInt("step"));
        assertEquals(70.0, info.getDouble("weight"), 0.01);
        // Goal is not among the arguments; 10000 is what the monitor returns after this call.
        assertEquals(10000, info.getInt("goal"));
        assertEquals(1694, info.getInt("calories"));
        // Each harness result is type, action and message, so index 0 is the device type.
        assertEquals("AM4", h.results.get(h.results.size() - 1)[0]);

        monitor.addActivity(2026, 12, 17, 9, 5, 420, 18);
        monitor.addActivity(2026, 12, 17, 9, 10, 610, 25);
        control.syncActivityData();
        JSONArray activity = h.last("sync_activity_data_am").getJSONArray("activity");
        assertEquals(2, activity.length());
        // Time is zero-padded to "yyyy-MM-dd HH:mm:ss", so 9:10 becomes "09:10:00".
        assertEquals("2026-12-17 09:10:00", activity.getJSONObject(1).getString("time"));
        assertEquals(610, activity.getJSONObject(1).getInt("step"));
        // acknowledged records are gone from the device
        assertTrue(monitor.activity.isEmpty());

        monitor.addSleep(2026, 12, 17, 1, 0, 2);
        control.syncSleepData();
        assertEquals(2, h.last("sync_sleep_data_am").getJSONArray("sleep").getJSONObject(0).getInt("level"));
    }

    @Test
    public void deviceWithOtherKeyIsRefused() throws Exception {
        // Same monitor and MAC but key "wrong", so only the key differs from the control built in
        // setUp.
        Am4Control other = new Am4Control(monitor, RuntimeEnvironment.getApplication(), MAC, "AM4", "wrong",
                h.commCallback, h.insCallback);
        other.init();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong key yields state 3 and never state 1, and the monitor does not stay connected.
        assertTrue(h.states.contains(3));
        assertFalse(h.states.contains(1));
        assertFalse(monitor.connected);
    }

    @Test
    public void alarmsAndReminderAreKeptByTheDevice() throws Exception {
        control.setAlarmClock(1, 7, 30, false, new int[]{1, 1, 1, 1, 1, 0, 0}, true);
        control.getAlarmClockNum();
        assertEquals(1, h.last("get_alarmnum_am").getInt("alarmclocknumber"));
        control.getAlarmClockDetail(1);
        JSONObject alarm = h.last("get_alarminfo_am").getJSONArray("alarmclocklist").getJSONObject(0);
        // Hour 7 and minute 30 come back zero-padded as "07:30".
        assertEquals("07:30", alarm.getString("time"));
        assertTrue(alarm.getBoolean("enable"));
        assertTrue(alarm.getBoolean("repeat"));
        // The week array is returned in the order it was passed.
        assertEquals("[1,1,1,1,1,0,0]", alarm.getJSONArray("weekrepeat").toString());
        control.deleteAlarmClock(1);
        control.getAlarmClockNum();
        assertEquals(0, h.last("get_alarmnum_am").getInt("alarmclocknumber"));

        // Reminder arguments 1 and 30 come back as "01:30" in the same zero-padded form as the
        // alarm time.
        control.setActivityRemind(1, 30, true);
        control.getActivityRemind();
        JSONObject remind = h.last("get_activityremind_am");
        assertEquals("01:30", remind.getString("time"));
        assertTrue(remind.getBoolean("enable"));
    }

    @Test
    public void disconnectIsReported() throws Exception {
        control.disconnect();
        // States is read with no looper idle, so disconnect reports state 2 inside the call rather
        // than posting it.
        assertEquals(2, (int) h.states.get(0));
        control.getUserId();
        // After disconnect, no userid_am result is produced at all.
        assertNull(h.last("userid_am"));
    }
}
