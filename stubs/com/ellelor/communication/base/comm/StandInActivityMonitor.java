/*
 * STAND-IN, not the real device or radio: a plain software activity monitor (AM3, AM3S or AM4)
 * behind the library's BaseComm/BleComm, so the controls' calls run end to end without hardware.
 * It answers the 0xAA and 0xF0 frames of the instruction sets from the state it keeps (user id
 * and info, alarms, reminder, hour mode, swim settings, and the activity, sleep and stage records
 * added to it), directly (sendData) or over a byte stream such as a Bluetooth socket's (respond).
 */
package com.ellelor.communication.base.comm;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.ble.BleConfig;
import com.ellelor.communication.base.ble.BtleCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.ins.AaInsSet;
import com.ellelor.communication.ins.F0InsSet;
import com.ellelor.communication.utils.ByteBufferUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

public class StandInActivityMonitor implements BleComm {

    public final String model;
    public final String mac;
    private final String key;
    private final BaseCommCallback commCallback;
    public String firmware = "1.0.2";

    private BaseCommProtocol protocol;
    private final ByteArrayOutputStream fromHost = new ByteArrayOutputStream();
    private BtleCallback bleCallback;
    private BluetoothDevice bleDevice;
    public boolean connected = true;

    // the monitor's own state
    public int userId;
    public byte[] userInfo = new byte[21];
    public final TreeMap<Integer, byte[]> alarms = new TreeMap<>();
    public int remindMinutes;
    public boolean remindOn;
    public int hourMode;
    public int bmr;
    public int mode;
    public int battery = 80;
    public byte[] clock = new byte[7];
    public byte[] swimPara = new byte[5];
    public byte[] shownDigits = new byte[0];
    public final List<byte[]> activity = new ArrayList<>();
    public final List<byte[]> sleep = new ArrayList<>();
    public final List<byte[]> stages = new ArrayList<>();
    public int upgradeBlocks;
    public int upgradeBytes;

    /** @param commCallback told (state 2) when the host drops the link; may be null */
    public StandInActivityMonitor(String model, String mac, String key, BaseCommCallback commCallback) {
        this.model = model;
        this.mac = mac;
        this.key = key;
        this.commCallback = commCallback;
    }

    public void addActivity(int year, int month, int day, int hour, int min, int steps, int calories) {
        activity.add(bytes(year - 2000, month, day, hour, min, steps >> 8, steps, calories >> 8, calories));
    }

    public void addSleep(int year, int month, int day, int hour, int min, int level) {
        sleep.add(bytes(year - 2000, month, day, hour, min, level));
    }

    public void addStage(int year, int month, int day, int hour, int min, int minutes, int steps, int calories) {
        stages.add(bytes(year - 2000, month, day, hour, min, minutes, steps >> 8, steps, calories >> 8, calories));
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    private static int u8(byte[] p, int i) {
        return p[i] & 0xFF;
    }

    // ---- BaseComm: the host side in the same process ----

    @Override
    public void addCommNotify(String mac, BaseCommProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public synchronized void sendData(String mac, byte[] data) {
        if (!connected) {
            return;
        }
        for (byte[] reply : take(data)) {
            protocol.unpackageData(reply);
        }
    }

    @Override
    public void disconnect(String mac) {
        connected = false;
        if (bleCallback != null) {
            bleCallback.onConnectionStateChange(bleDevice, 0, BluetoothProfile.STATE_DISCONNECTED);
        } else if (commCallback != null) {
            commCallback.onConnectionStateChange(mac, model, 2);
        }
    }

    /**
     * Takes bytes that came from the host over a byte stream (such as a Bluetooth socket's) and
     * gives back the bytes of its answers, to be sent back the same way.
     */
    public byte[] respond(byte[] fromHostBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (connected) {
            for (byte[] reply : take(fromHostBytes)) {
                out.write(reply, 0, reply.length);
            }
        }
        return out.toByteArray();
    }

    // ---- BleComm ----

    /** The service it advertises: AM3 the heart rate one, the others their own. */
    private String service() {
        return model.equals("AM3") ? "0000180d-0000-1000-8000-00805f9b34fb"
                : model.equals("AM3S") ? "636f6d2e-6a69-7561-6e2e-414d56313100"
                : "636f6d2e-6a69-7561-6e2e-414d56313200";
    }

    /** The radio's view of this monitor, which it reports when scanned (set by the caller). */
    public BluetoothDevice device;

    /**
     * Reports this one monitor at once, inside the call, with a fixed signal strength of -60 and
     * no radio scan behind it, whereas an Android Bluetooth scan reports each device later, on its
     * callback, as the radio finds it.
     */
    @Override
    public void startScan(BtleCallback callback) {
        callback.onScanResult(device, -60, service());
    }

    /**
     * The connection and the discovery of the advertised service are both reported synchronously,
     * before this returns, with status 0; an Android Bluetooth connection reports these later, on
     * its callbacks, once the radio has made the link.
     */
    @Override
    public void connect(BluetoothDevice device, BtleCallback callback) {
        bleDevice = device;
        bleCallback = callback;
        connected = true;
        callback.onConnectionStateChange(device, 0, BluetoothProfile.STATE_CONNECTED);
        callback.onServicesDiscovered(device, Collections.singletonList(UUID.fromString(service())), 0);
    }

    /**
     * All the ids passed in are ignored: whatever the host asks for counts as found, and the host
     * is told so at once.
     */
    @Override
    public void getService(String mac, String service, String transmit, String receive, String idps, boolean indicate) {
        bleCallback.onServicesObtain();
    }

    /**
     * The values are fixed or come from this object's fields, not from a radio read. The serial
     * number is the MAC string turned into bytes, and the other characteristics are answered as
     * UTF-8 text.
     */
    @Override
    public void readCharacteristic(String mac, UUID characteristic) {
        BleConfig.UuidString u = new BleConfig.UuidString();
        String c = characteristic.toString();
        String value = c.equals(u.PROTOCOL_STRING) ? "com.ellelor.am"
                : c.equals(u.ACCESSORY_NAME) ? model
                : c.equals(u.ACCESSORY_FIRMWARE_VERSION) ? firmware
                : c.equals(u.ACCESSORY_HARDWARE_VERSION) ? "1.0.0"
                : c.equals(u.ACCESSORY_MANUFA) ? "ellelor"
                : c.equals(u.ACCESSORY_MODEL) ? model + " 11070" : null;
        byte[] data = c.equals(u.ACCESSORY_SERIAL) ? ByteBufferUtil.hexStringToByte(this.mac) : value.getBytes(StandardCharsets.UTF_8);
        bleCallback.onCharacteristicRead(data, characteristic, 0);
    }

    // ---- the device ----

    /** Takes bytes from the host and answers each whole frame among them. */
    private synchronized List<byte[]> take(byte[] data) {
        fromHost.write(data, 0, data.length);
        byte[] buf = fromHost.toByteArray();
        List<byte[]> replies = new ArrayList<>();
        int pos = 0;
        while (pos < buf.length) {
            int found = BaseCommProtocol.checkFrame(buf, pos, buf.length - pos, BaseCommProtocol.HEADER_HOST);
            if (found == -1) {
                break;
            }
            if (found == -2) {
                pos++;
                continue;
            }
            int length = u8(buf, pos + 1);
            byte[] payload = Arrays.copyOfRange(buf, pos + 4, pos + 2 + length);
            answer(u8(buf, pos + 2), u8(buf, pos + 3), payload, replies);
            pos += length + 3;
        }
        fromHost.reset();
        fromHost.write(buf, pos, buf.length - pos);
        return replies;
    }

    private void reply(List<byte[]> out, int product, int command, byte[] payload) {
        out.add(BaseCommProtocol.frame(BaseCommProtocol.HEADER_DEVICE, product, command, payload));
    }

    private void answer(int product, int cmd, byte[] p, List<byte[]> out) {
        if (product == F0InsSet.PRODUCT) {
            upgrade(cmd, p, out);
            return;
        }
        if (product != AaInsSet.PRODUCT) {
            return;
        }
        byte[] empty = new byte[0];
        switch (cmd) {
            case 0xFA: {
                String idps = "com.ellelor.am;" + model + ";" + firmware + ";1.0.0;ellelor;" + model + " 11070;" + mac;
                byte[] text = idps.getBytes(StandardCharsets.UTF_8);
                byte[] r = Arrays.copyOf(AaInsSet.proof(p, key), 8 + text.length);
                System.arraycopy(text, 0, r, 8, text.length);
                reply(out, product, cmd, r);
                return;
            }
            case 0xA1:
                activity.clear();
                sleep.clear();
                stages.clear();
                alarms.clear();
                break;
            case 0xA2:
                reply(out, product, cmd, bytes(userId >> 24, userId >> 16, userId >> 8, userId));
                return;
            case 0xA3:
                userId = (u8(p, 0) << 24) | (u8(p, 1) << 16) | (u8(p, 2) << 8) | u8(p, 3);
                break;
            case 0xA4:
                clock = p;
                break;
            case 0xA5:
                userInfo = p;
                break;
            case 0xA6:
                reply(out, product, cmd, bytes(alarms.size()));
                return;
            case 0xA7: {
                ByteArrayOutputStream r = new ByteArrayOutputStream();
                for (byte index : p) {
                    byte[] alarm = alarms.get((int) index);
                    if (alarm != null) {
                        r.write(alarm, 0, alarm.length);
                    }
                }
                reply(out, product, cmd, r.toByteArray());
                return;
            }
            case 0xA8:
                alarms.put((int) p[0], p);
                break;
            case 0xA9:
                alarms.remove((int) p[0]);
                break;
            case 0xAA:
                remindMinutes = (u8(p, 0) << 8) | u8(p, 1);
                remindOn = p[2] == 1;
                break;
            case 0xAC:
                records(cmd, p, activity, out);
                return;
            case 0xB0:
                records(cmd, p, sleep, out);
                return;
            case 0x0A:
                records(cmd, p, stages, out);
                return;
            case 0xB3:
                reply(out, product, cmd, bytes(remindMinutes >> 8, remindMinutes, remindOn ? 1 : 0));
                return;
            case 0xB4:
                reply(out, product, cmd, bytes(0, battery));
                return;
            case 0xB5:
                mode = p[0];
                break;
            case 0xB6:
                reply(out, product, cmd, userInfo);
                return;
            case 0xB7:
                bmr = (u8(p, 0) << 8) | u8(p, 1);
                break;
            case 0xBF: {
                int steps = 0;
                int calories = 0;
                for (byte[] r : activity) {
                    steps += (u8(r, 5) << 8) | u8(r, 6);
                    calories += (u8(r, 7) << 8) | u8(r, 8);
                }
                int total = calories + bmr;
                reply(out, product, cmd, bytes(steps >> 24, steps >> 16, steps >> 8, steps,
                        calories >> 24, calories >> 16, calories >> 8, calories,
                        total >> 24, total >> 16, total >> 8, total));
                return;
            }
            case 0x01:
                reply(out, product, cmd, bytes(hourMode));
                return;
            case 0x02:
                hourMode = p[0];
                break;
            case 0x09:
                shownDigits = p;
                reply(out, product, cmd, p);
                return;
            case 0xC1:
                reply(out, product, cmd, swimPara);
                return;
            case 0xC2:
                swimPara = p;
                break;
            default:
                return;
        }
        reply(out, product, cmd, empty);
    }

    /** A request sends every record and an empty end frame; the host's acknowledgement (1) clears them. */
    private void records(int cmd, byte[] p, List<byte[]> list, List<byte[]> out) {
        if (p.length == 1 && p[0] == 1) {
            list.clear();
            return;
        }
        for (byte[] r : list) {
            reply(out, AaInsSet.PRODUCT, cmd, r);
        }
        reply(out, AaInsSet.PRODUCT, cmd, new byte[0]);
    }

    private void upgrade(int cmd, byte[] p, List<byte[]> out) {
        switch (cmd) {
            case 0x01:
                reply(out, F0InsSet.PRODUCT, cmd, (model + ";" + firmware + ";1.0.0").getBytes(StandardCharsets.UTF_8));
                break;
            case 0x02:
                upgradeBlocks = 0;
                upgradeBytes = 0;
                reply(out, F0InsSet.PRODUCT, cmd, new byte[0]);
                break;
            case 0x03:
                upgradeBlocks++;
                upgradeBytes += p.length - 2;
                reply(out, F0InsSet.PRODUCT, cmd, new byte[]{p[0], p[1]});
                break;
            case 0x04: {
                int expected = (u8(p, 0) << 8) | u8(p, 1);
                reply(out, F0InsSet.PRODUCT, cmd, new byte[]{(byte) (expected == upgradeBlocks ? 1 : 0)});
                break;
            }
            case 0x05:
                upgradeBlocks = 0;
                reply(out, F0InsSet.PRODUCT, cmd, new byte[0]);
                break;
            default:
        }
    }
}
