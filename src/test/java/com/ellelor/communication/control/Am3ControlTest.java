/*
 * Drives Am3Control against a StandInActivityMonitor and reads each result back from
 * MonitorHarness by its action name. The first test round-trips user info, then sums two activity
 * records with a set BMR. The second lends the link to firmware upgrade and checks that normal
 * commands go unanswered until it is returned.
 */
package com.ellelor.communication.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellelor.communication.base.comm.StandInActivityMonitor;
import com.ellelor.communication.utils.FirmWare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class Am3ControlTest {

    private static final String MAC = "8CDE52000003";
    private final MonitorHarness h = new MonitorHarness();
    private StandInActivityMonitor monitor;
    private Am3Control control;

    @Before
    public void setUp() {
        monitor = new StandInActivityMonitor("AM3", MAC, "k3y", h.commCallback);
        // Control and monitor share the MAC, type, key and callbacks, so the monitor's reports and
        // the control's results land in the same harness.
        control = new Am3Control(monitor, RuntimeEnvironment.getApplication(), MAC, "AM3", "k3y",
                h.commCallback, h.insCallback);
    }

    @Test
    public void setsUserInfoAndSumsTodaysData() throws Exception {
        control.setUserInfo(30, 175, 70f, 0, 0, 0, 2);
        control.getUserInfo();
        assertEquals(1778, h.last("userinfo_am").getInt("calories"));
        assertEquals(79, h.last("userinfo_am").getInt("step"));

        // Worked sum: steps 1000 + 234 = 1234, calories 40 + 10 = 50, and totalcalories 1500 + 50
        // = 1550, which adds the BMR to the activity calories.
        control.setUserBmr(1500);
        monitor.addActivity(2026, 12, 17, 8, 0, 1000, 40);
        monitor.addActivity(2026, 12, 17, 8, 5, 234, 10);
        control.syncRealData();
        assertEquals(1234, h.last("sync_real_data_am").getInt("step"));
        assertEquals(1550, h.last("sync_real_data_am").getInt("totalcalories"));
    }

    @Test
    public void upgradeRunsOnTheBorrowedLinkAndGivesItBack() throws Exception {
        // Lending the link puts the control into upgrade state until returnComm is called.
        control.borrowComm();
        assertTrue(control.isUpgradeState());
        control.judgUpgrade();
        assertEquals("1.0.2", h.last("upgrade_information").getString("firmwareversion"));

        // while borrowed, the normal set hears nothing
        control.getUserId();
        // Null here means no userid_am notification was ever posted, not one with an empty value.
        assertNull(h.last("userid_am"));

        control.setInformation(Arrays.asList(1, 0, 3));
        // Three blocks of 2, 2 and 1 bytes, so the monitor should count 3 blocks and 5 bytes.
        control.setData(new FirmWare(), Arrays.asList(new byte[]{1, 2}, new byte[]{3, 4}, new byte[]{5}));
        control.startUpgrade();
        assertNotNull(h.last("upgrade_success"));
        assertEquals(3, monitor.upgradeBlocks);
        assertEquals(5, monitor.upgradeBytes);

        // After the link is returned, the same getUserId call is answered again.
        control.returnComm();
        assertFalse(control.isUpgradeState());
        control.setUserId(77);
        control.getUserId();
        assertEquals(77, h.last("userid_am").getInt("userid"));
    }
}
