/*
 * Checks the two AM3S-only actions on Am3sControl. sendRandom must report the same six digits that
 * the monitor displays, in the same order. A stage report stored on the monitor must then come
 * back with its duration and steps and be cleared from the device.
 */
package com.ellelor.communication.control;

import static org.junit.Assert.assertEquals;

import com.ellelor.communication.base.comm.StandInActivityMonitor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Am3sControlTest {

    @Test
    public void showsRandomDigitsAndSyncsStageReports() throws Exception {
        MonitorHarness h = new MonitorHarness();
        StandInActivityMonitor monitor = new StandInActivityMonitor("AM3S", "8CDE5200003A", "k3y", h.commCallback);
        Am3sControl control = new Am3sControl(monitor, RuntimeEnvironment.getApplication(), "8CDE5200003A",
                "AM3S", "k3y", h.commCallback, h.insCallback);

        control.sendRandom();
        String random = h.last("get_random_am").getString("random");
        assertEquals(6, random.length());
        // Each shown byte is appended as a decimal number, so the strings match only if every byte
        // is a single digit.
        StringBuilder shown = new StringBuilder();
        for (byte d : monitor.shownDigits) {
            shown.append(d);
        }
        assertEquals(shown.toString(), random);

        monitor.addStage(2026, 12, 17, 18, 0, 25, 3100, 140);
        control.syncStageReprotData();
        JSONArray stages = h.last("sync_stage_data_am").getJSONArray("stage_data");
        assertEquals(25, stages.getJSONObject(0).getInt("duration"));
        assertEquals(3100, stages.getJSONObject(0).getInt("step"));
        // A synced stage report is removed from the monitor, so a second sync would not send it
        // again.
        assertEquals(0, monitor.stages.size());
    }
}
