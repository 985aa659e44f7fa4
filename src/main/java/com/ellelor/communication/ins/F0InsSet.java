/*
 * Runs a firmware upgrade over the borrowed protocol. Commands go out through packageData under
 * product 0xF0, and haveNewData turns each device reply into a JSON notification posted to the
 * main thread. Blocks are sent one per acknowledgement: startUpdate sends block 0, each BLOCK
 * reply sends the next, and once the index passes the end a FINISH carrying the block count
 * follows. The updating flag gates that chain, so stopUpdate or a FINISH reply halts it.
 * upgradeState is static, so every instance shares it, keyed by MAC.
 */
package com.ellelor.communication.ins;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ellelor.communication.base.protocol.BaseCommProtocol;
import com.ellelor.communication.utils.FirmWare;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The firmware upgrade instruction set (product byte 0xF0), on the normal set's protocol while
 * the control has borrowed it. queryInformation asks the device for its firmware; setInfo sends
 * the new image's description; startUpdate sends the blocks given to setFirmWare one at a time,
 * each after the device acknowledged the one before (index in 2 bytes, then at most 200 bytes),
 * then a finish command; stopUpdate stops it.
 */
public class F0InsSet implements BaseCommProtocol.InsSet {

    public static final int PRODUCT = 0xF0;
    static final int QUERY = 0x01;
    static final int INFO = 0x02;
    static final int BLOCK = 0x03;
    static final int FINISH = 0x04;
    static final int STOP = 0x05;

    private static final Map<String, Boolean> upgradeState = new ConcurrentHashMap<>();

    private final BaseCommProtocol protocol;
    private final String deviceMac;
    private final String deviceType;
    private final InsCallback insCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<byte[]> blocks = new ArrayList<>();
    private volatile boolean updating;

    public F0InsSet(BaseCommProtocol protocol, Context context, String mac, String type, InsCallback insCallback) {
        this.protocol = protocol;
        this.deviceMac = mac;
        this.deviceType = type;
        this.insCallback = insCallback;
    }

    public BaseCommProtocol getBaseCommProtocol() {
        return protocol;
    }

    public void setCurrentState(String mac, boolean upgrading) {
        upgradeState.put(mac, upgrading);
    }

    public boolean getCurrentState(String mac) {
        Boolean state = upgradeState.get(mac);
        // A MAC that was never set reads as not upgrading.
        return state != null && state;
    }

    public void queryInformation() {
        protocol.packageData(PRODUCT, QUERY, new byte[0]);
    }

    /** The new image's description, as numbers of one byte each. */
    public void setInfo(List info) {
        byte[] data = new byte[info.size()];
        for (int i = 0; i < data.length; i++) {
            // Each element must be a Number; byteValue keeps only the low eight bits, so 300 is
            // sent as 44.
            data[i] = ((Number) info.get(i)).byteValue();
        }
        protocol.packageData(PRODUCT, INFO, data);
    }

    /** The image's blocks, each a byte[]. */
    public void setFirmWare(FirmWare firmWare, List data) {
        List<byte[]> list = new ArrayList<>();
        for (Object block : data) {
            list.add((byte[]) block);
        }
        // The whole list is swapped at once. Call this before startUpdate, because sendBlock and
        // the progress figure read this list.
        blocks = list;
    }

    public void startUpdate() {
        updating = true;
        sendBlock(0);
    }

    public void stopUpdate() {
        updating = false;
        protocol.packageData(PRODUCT, STOP, new byte[0]);
    }

    private void sendBlock(int index) {
        if (index >= blocks.size()) {
            // The block count goes big-endian in two bytes, so 300 blocks are sent as 0x01, 0x2C.
            protocol.packageData(PRODUCT, FINISH, new byte[]{(byte) (blocks.size() >> 8), (byte) blocks.size()});
            return;
        }
        byte[] block = blocks.get(index);
        byte[] data = new byte[block.length + 2];
        // The index goes big-endian ahead of the block bytes, so block 258 starts 0x01, 0x02.
        data[0] = (byte) (index >> 8);
        data[1] = (byte) index;
        System.arraycopy(block, 0, data, 2, block.length);
        protocol.packageData(PRODUCT, BLOCK, data);
    }

    @Override
    public void haveNewData(int product, int command, byte[] p) {
        if (product != PRODUCT) {
            return;
        }
        try {
            switch (command) {
                case QUERY: {
                    // A limit of -1 keeps trailing empty fields. Missing fields become "", so
                    // "AM4;1.0" gives an empty hardware version.
                    String[] f = new String(p, StandardCharsets.UTF_8).split(";", -1);
                    notify("upgrade_information", new JSONObject().put("modenumber", f[0])
                            .put("firmwareversion", f.length > 1 ? f[1] : "")
                            .put("hardwareversion", f.length > 2 ? f[2] : ""));
                    break;
                }
                case INFO:
                    notify("upgrade_information_accepted", new JSONObject());
                    break;
                case BLOCK: {
                    // The device echoes the acknowledged index in its first two bytes. A shorter
                    // reply throws ArrayIndexOutOfBoundsException, which is caught below and
                    // reported as a failure.
                    int index = ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
                    if (updating) {
                        // Progress counts acknowledged blocks against the total: with 200 blocks,
                        // index 49 gives 50 * 100 / 200 = 25.
                        notify("upgrade_progress", new JSONObject().put("progress", (index + 1) * 100 / blocks.size()));
                        sendBlock(index + 1);
                    }
                    break;
                }
                case FINISH:
                    updating = false;
                    // Only a first byte of 1 counts as success; an empty reply is a failure.
                    notify(p.length > 0 && p[0] == 1 ? "upgrade_success" : "upgrade_fail", new JSONObject());
                    break;
                case STOP:
                    notify("upgrade_stop", new JSONObject());
                    break;
                default:
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            // A malformed reply ends the chain, so later acknowledgements send no more blocks.
            updating = false;
            notify("upgrade_fail", new JSONObject());
        }
    }

    private void notify(final String action, final JSONObject message) {
        // The callback runs on the main looper whichever thread delivered the reply.
        handler.post(new Runnable() {
            @Override
            public void run() {
                insCallback.onNotify(deviceMac, deviceType, action, message.toString());
            }
        });
    }
}
