/*
 * Exercises the iHealthDevicesManager singleton through its listener, each event recorded as a
 * string in one list. The tests cover: Classic discovery from ACTION_FOUND broadcasts; an AM4
 * StandInActivityMonitor given to init, found, connected, queried, dropped, then timing out; a
 * Classic AM3 identified over an RFCOMM socket that the test answers through RecordingDevice; and
 * a UDP search answered by a local socket. Because the manager is shared, each test calls init
 * again. Connection work runs off the test thread, so waitFor alternates looper idling and
 * sleeping until an expected event string shows up.
 */
package com.ellelor.communication.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ellelor.communication.base.comm.StandInActivityMonitor;
import com.ellelor.communication.control.Am4Control;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = iHealthDevicesManagerTest.RecordingDevice.class)
public class iHealthDevicesManagerTest {

    /** Keeps the last Classic socket made, so the test can play the device at its other end. */
    @Implements(BluetoothDevice.class)
    public static class RecordingDevice extends ShadowBluetoothDevice {
        /**
         * Volatile because the connect thread sets it while the test thread polls it.
         */
        static volatile BluetoothSocket last;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Lets the base shadow create the socket, then keeps it so the test can reach the
            // socket's streams.
            last = super.createRfcommSocketToServiceRecord(uuid);
            return last;
        }
    }

    private static final String KEY = "k3y";
    /**
     * Events arrive from connection threads as well as the main looper, hence a copy-on-write
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final iHealthDevicesManager manager = iHealthDevicesManager.getInstance();

    private final iHealthDevicesManager.DevicesListener listener = new iHealthDevicesManager.DevicesListener() {
        @Override
        public void onScanDevice(String mac, String type, int kind) {
            events.add("found " + mac + " " + type + " " + kind);
        }

        @Override
        public void onDeviceConnectionStateChange(String mac, String type, int state) {
            events.add("state " + mac + " " + type + " " + state);
        }

        @Override
        public void onDeviceNotify(String mac, String type, String action, String message) {
            events.add("notify " + mac + " " + action + " " + message);
        }
    };

    @Before
    public void setUp() {
        // Cleared so a socket from an earlier test is not taken for this test's socket.
        RecordingDevice.last = null;
    }

    private static BluetoothDevice device(String mac, String name, int bondState) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
        ShadowBluetoothDevice shadow = Shadow.extract(d);
        shadow.setName(name);
        shadow.setBondState(bondState);
        return d;
    }

    private void found(BluetoothDevice d) {
        // The broadcast reaches the manager's receiver only when the main looper runs, so it is
        // idled at once.
        context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(String event) throws InterruptedException {
        // Up to 500 rounds of idle plus a 10 ms sleep, about 5 s; the failure message lists every
        // event seen.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void classicDiscoveryReportsTheFlaggedTypesOnly() {
        manager.init(context, KEY, null, listener);
        // 0x204 sets bits 0x4 and 0x200; an AM4 is found under flag 4 alone in the next test, and
        // here the AM3S is not reported.
        manager.startDiscovery(0x204);
        found(device("8C:DE:52:00:01:04", "AM4", BluetoothDevice.BOND_NONE));
        found(device("8C:DE:52:00:01:05", "AM3S", BluetoothDevice.BOND_NONE));
        found(device("8C:DE:52:00:01:06", "BP7S 1", BluetoothDevice.BOND_BONDED));
        assertEquals(2, events.size());
        // Reported MACs have their colons removed, and the name "BP7S 1" is reported as type BP7S.
        assertTrue(events.contains("found 8CDE52000104 AM4 202"));
        assertTrue(events.contains("found 8CDE52000106 BP7S 201"));
    }

    @Test
    public void leMonitorIsScannedConnectedIdentifiedAndDropped() throws Exception {
        StandInActivityMonitor monitor = new StandInActivityMonitor("AM4", "8CDE520000B4", KEY, null);
        monitor.device = device("8C:DE:52:00:00:B4", "AM4", BluetoothDevice.BOND_NONE);
        manager.init(context, KEY, monitor, listener);
        manager.startDiscovery(4);
        // The event is already there right after startDiscovery, with no broadcast sent, so the
        // monitor given to init is reported directly.
        assertTrue(events.contains("found 8CDE520000B4 AM4 202"));

        // Connect takes the colon form of the address, while events and later lookups use the bare
        // form.
        manager.connectDevice("8C:DE:52:00:00:B4");
        waitFor("state 8CDE520000B4 AM4 1");
        assertTrue(manager.getDevicesIDPS("8CDE520000B4").contains("AM4 11070"));
        Am4Control control = (Am4Control) manager.getDeviceControl("8CDE520000B4");
        // The value is set on the monitor, so a reply of 42 shows the request went to the device
        // and back.
        monitor.userId = 42;
        control.getUserId();
        waitFor("notify 8CDE520000B4 userid_am {\"userid\":42}");

        control.disconnect();
        waitFor("state 8CDE520000B4 AM4 2");
        // A dropped device is removed from the connected map.
        assertFalse(manager.getConnectedDevices().containsKey("8CDE520000B4"));

        // a command the dropped device can't answer times out
        control.getUserInfo();
        // Advancing the looper clock by 5 s lets the pending command's timeout fire; the notify
        // has an empty message, hence the trailing space.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor("notify 8CDE520000B4 ihealth_comm_timeout ");
    }

    @Test
    public void classicMonitorIdentifiesOverItsSocket() throws Exception {
        StandInActivityMonitor monitor = new StandInActivityMonitor("AM3", "8CDE520000A3", KEY, null);
        manager.init(context, KEY, null, listener);
        manager.startDiscovery(1);
        // A Classic device named "Activity Monitor" is reported and connected as type AM3.
        found(device("8C:DE:52:00:00:A3", "Activity Monitor", BluetoothDevice.BOND_NONE));
        manager.connectDevice("8C:DE:52:00:00:A3");
        // The socket is created on the connect thread, so the test polls for it for up to about 5
        // s.
        for (int i = 0; i < 500 && RecordingDevice.last == null; i++) {
            Thread.sleep(10);
        }
        ShadowBluetoothSocket socket = Shadow.extract(RecordingDevice.last);
        InputStream fromHost = socket.getOutputStreamSink();
        // Reads the 13 bytes the host writes as it connects, looping because one read may return
        // fewer; the monitor's response to them is fed back into the socket.
        byte[] identify = new byte[13];
        for (int n = 0; n < identify.length; ) {
            n += fromHost.read(identify, n, identify.length - n);
        }
        socket.getInputStreamFeeder().write(monitor.respond(identify));
        socket.getInputStreamFeeder().flush();
        waitFor("state 8CDE520000A3 AM3 1");
        assertTrue(manager.getDevicesIDPS("8CDE520000A3").contains("AM3 11070"));
    }

    @Test
    public void wifiSearchFindsTheScaleThatAnswers() throws Exception {
        // Local UDP socket on a free port that answers the search once, from its own thread.
        final DatagramSocket scale = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread answering = new Thread(() -> {
            try {
                DatagramPacket request = new DatagramPacket(new byte[64], 64);
                scale.receive(request);
                // The answer carries the bytes 192, 168, 1, 20 and 8C DE 52 00 00 C5, which the
                // assertions read back as the IP and the MAC.
                byte[] answer = {'H', 'S', '5', 'W', 'I', 'F', (byte) 192, (byte) 168, 1, 20, 'H', 'S', '5',
                        (byte) 0x8C, (byte) 0xDE, 0x52, 0x00, 0x00, (byte) 0xC5, 0};
                scale.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (IOException ignored) {
            }
        });
        answering.start();
        manager.init(context, KEY, null, listener);
        manager.startWifiDiscovery("127.0.0.1", scale.getLocalPort());
        // The search timer is stopped and the socket closed even if the wait fails, so neither
        // carries into later tests.
        try {
            waitFor("found 8CDE520000C5 HS5 203");
        } finally {
            manager.stopUdpSearchTimer();
            scale.close();
        }
        // The manager keeps each found scale's IP keyed by its bare MAC.
        assertEquals("192.168.1.20", manager.hs5WifiMap.get("8CDE520000C5"));
    }
}
