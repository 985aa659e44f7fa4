/*
 * Commands leave through send or sendAwaitingReply, which arm a reply timeout on the main-thread
 * handler and hand the bytes to BaseCommProtocol for framing. Replies come back into haveNewData,
 * which cancels that timeout, parses the payload and posts the result to the main thread as a
 * task. identify and identified form a challenge and response: the challenge field links the two
 * calls, and identified reports the link state to the BaseCommCallback. The records array is
 * shared by the sync commands, which empty it, and by record, which fills it frame by frame until
 * the empty end frame arrives.
 */
package com.ellelor.communication.ins;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The activity monitors' instruction set (product byte 0xAA). Each xxIns method sends the
 * command of that byte; the device's replies are parsed into a JSON result and handed to the
 * InsCallback on the main thread, named by an action. Setters answer with an empty payload.
 * Record syncs (activity, sleep, stage reports) come as one frame a record and an empty frame at
 * the end; the host then acknowledges them, and the device drops what it has handed over.
 * A command without a reply within REPLY_TIMEOUT ms is reported by the "ihealth_base_comm_timeout"
 * broadcast.
 */
public class AaInsSet implements BaseCommProtocol.InsSet {

    /**
     * Every frame this class sends carries this product byte, and haveNewData ignores replies that
     * carry any other.
     */
    public static final int PRODUCT = 0xAA;
    /**
     * The IDENTIFY reply holds an 8-byte proof followed by the device's identity as text.
     */
    static final int IDENTIFY = 0xFA;
    static final int SET_USER_INFO = 0xA5;
    static final int CHECK_SWIM_PARA = 0xC1;
    static final int SET_SWIM_PARA = 0xC2;

    public static final String ACTION_ERROR = "error_am";

    /**
     * Created last in the constructor, because BaseCommProtocol's constructor registers this
     * instance with the link through addCommNotify.
     */
    private final BaseCommProtocol protocol;
    private final Context context;
    private final String deviceMac;
    private final String deviceType;
    private final String key;
    private final BaseCommCallback commCallback;
    private final InsCallback insCallback;
    /**
     * Bound to the main looper, so timeouts, results and status reports all run on the main
     * thread, whichever thread calls haveNewData.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by identify and cleared by the first IDENTIFY reply, so a repeated reply can no longer
     * pass the check.
     */
    private byte[] challenge;
    /**
     * Records of the sync in progress; acIns, b0Ins and x0aIns replace it, and so does the end
     * frame.
     */
    private JSONArray records = new JSONArray();

    /**
     * @param type the device type named in every result, e.g. "AM4"
     * @param key  the key the device proves it holds when it identifies
     */
    public AaInsSet(BaseComm comm, Context context, String mac, String type, String key,
                    BaseCommCallback commCallback, InsCallback insCallback) {
        this.context = context;
        this.deviceMac = mac;
        this.deviceType = type;
        this.key = key;
        this.commCallback = commCallback;
        this.insCallback = insCallback;
        // Every other field is set before this call, so they are ready once the protocol can
        // deliver replies to haveNewData.
        this.protocol = new BaseCommProtocol(comm, mac, this);
    }

    public BaseCommProtocol getBaseCommProtocol() {
        return protocol;
    }

    /** Sent when a command gets no reply within REPLY_TIMEOUT ms. */
    private final Runnable replyTimeout = new Runnable() {
        @Override
        public void run() {
            // With no context the timeout is still posted, but no broadcast goes out.
            if (context != null) {
                context.sendBroadcast(new Intent("ihealth_base_comm_timeout").setPackage(context.getPackageName())
                        .putExtra("ihealth_device_mac", deviceMac));
            }
        }
    };
    static final long REPLY_TIMEOUT = 4000;

    /**
     * Each int is cast to its low byte, so callers split wider values into shifts; for example,
     * a3Ins(0x01020304) sends 01 02 03 04, high byte first.
     */
    private void send(int command, int... payload) {
        byte[] data = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            data[i] = (byte) payload[i];
        }
        sendAwaitingReply(command, data);
    }

    private void sendAwaitingReply(int command, byte[] data) {
        // Removing the pending runnable first keeps only one timeout queued, so each new command
        // restarts the 4-second wait.
        handler.removeCallbacks(replyTimeout);
        handler.postDelayed(replyTimeout, REPLY_TIMEOUT);
        protocol.packageData(PRODUCT, command, data);
    }

    /** Sends a random challenge; the device must answer with its proof and its identity. */
    public void identify() {
        // A new 8-byte challenge for each call; identified compares the reply against
        // proof(challenge, key).
        challenge = new byte[8];
        new SecureRandom().nextBytes(challenge);
        sendAwaitingReply(IDENTIFY, challenge);
    }

    /** The first 8 bytes of SHA-256 over the challenge and the key. */
    public static byte[] proof(byte[] challenge, String key) {
        // The hash covers the challenge bytes and then the key's UTF-8 bytes; it is cut to 8 bytes
        // to match the proof at the start of the IDENTIFY reply.
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(challenge);
            digest.update(key.getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(digest.digest(), 8);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void a1Ins(int type) {
        send(0xA1, type);
    }

    public void a2Ins() {
        send(0xA2);
    }

    public void a3Ins(int userId) {
        send(0xA3, userId >> 24, userId >> 16, userId >> 8, userId);
    }

    public void a4Ins(int year, int month, int day, int hour, int min, int sec, int week) {
        send(0xA4, year, month, day, hour, min, sec, week);
    }

    public void a6Ins() {
        send(0xA6);
    }

    public void a7Ins(int[] indexes) {
        send(0xA7, indexes);
    }

    /** Alarm: index, hour, minute, flags (bit 0 once only, bit 1 on), days of the week. */
    public void a8Ins(int index, int hour, int min, boolean triggerOnce, byte days, boolean enable) {
        // The flags byte is 3 when the alarm is both once-only and enabled; the bits of days are
        // read back as weekrepeat by the 0xA7 parse.
        send(0xA8, index, hour, min, (triggerOnce ? 1 : 0) | (enable ? 2 : 0), days);
    }

    public void a9Ins(int index) {
        send(0xA9, index);
    }

    public void aaIns(int minutes, boolean enable) {
        // The minutes go out as two bytes, high byte first; for example, 90 becomes 0x00 0x5A.
        send(0xAA, minutes >> 8, minutes, enable ? 1 : 0);
    }

    public void acIns() {
        records = new JSONArray();
        send(0xAC);
    }

    public void b0Ins() {
        records = new JSONArray();
        send(0xB0);
    }

    public void b3Ins() {
        send(0xB3);
    }

    public void b4Ins() {
        send(0xB4);
    }

    public void b5Ins(int mode) {
        send(0xB5, mode);
    }

    public void b6Ins() {
        send(0xB6);
    }

    public void b7Ins(int bmr) {
        send(0xB7, bmr >> 8, bmr);
    }

    public void bfIns() {
        send(0xBF);
    }

    public void x01Ins() {
        send(0x01);
    }

    public void x02Ins(int mode) {
        send(0x02, mode);
    }

    /** Six digits for the device to show, so its user can tell it is the one being paired. */
    public void x09Ins(Integer[] digits) {
        // Each Integer is unboxed, so a null element throws a NullPointerException before anything
        // is sent.
        int[] payload = new int[digits.length];
        for (int i = 0; i < digits.length; i++) {
            payload[i] = digits[i];
        }
        send(0x09, payload);
    }

    public void x0aIns() {
        records = new JSONArray();
        send(0x0A);
    }

    /** Weight is sent in tenths of a kilogram; step goals in 4 bytes, calories in 2. */
    public void setUserInfo(int age, int stepLength, float height, int gender, float weight, int hourMode,
                            int stepGoalQuarter, int stepGoalHalf, int stepGoal, int calories) {
        // Weight in tenths, split over two bytes; for example, 70.5 kg becomes 705, sent as 0x02
        // 0xC1, and the 0xB6 parse divides it back by 10.
        int tenths = Math.round(weight * 10);
        // This gives 21 bytes: the weight at offsets 4 to 5, hourMode at 6, the three goals at 7,
        // 11 and 15, and calories at 19. These are the offsets the 0xB6 reply is read with.
        send(SET_USER_INFO, age, stepLength, Math.round(height), gender, tenths >> 8, tenths, hourMode,
                stepGoalQuarter >> 24, stepGoalQuarter >> 16, stepGoalQuarter >> 8, stepGoalQuarter,
                stepGoalHalf >> 24, stepGoalHalf >> 16, stepGoalHalf >> 8, stepGoalHalf,
                stepGoal >> 24, stepGoal >> 16, stepGoal >> 8, stepGoal,
                calories >> 8, calories);
    }

    public void setSwimPara(boolean enable, byte act, byte rest, byte period, byte turn) {
        send(SET_SWIM_PARA, enable ? 1 : 0, act, rest, period, turn);
    }

    public void checkSwimPara() {
        send(CHECK_SWIM_PARA);
    }

    private static int u8(byte[] p, int i) {
        return p[i] & 0xFF;
    }

    /**
     * Big-endian; for example, the bytes 0x01 0x2C give 300.
     */
    private static int u16(byte[] p, int i) {
        return (u8(p, i) << 8) | u8(p, i + 1);
    }

    /**
     * When the top bit is set, the result is a negative int.
     */
    private static int u32(byte[] p, int i) {
        return (u16(p, i) << 16) | u16(p, i + 2);
    }

    /**
     * Five bytes give the year as an offset from 2000, then month, day, hour and minute; the
     * seconds are always written as 00.
     */
    private static String time(byte[] p, int i) {
        return String.format(java.util.Locale.US, "%04d-%02d-%02d %02d:%02d:00",
                2000 + u8(p, i), u8(p, i + 1), u8(p, i + 2), u8(p, i + 3), u8(p, i + 4));
    }

    private static JSONObject result(String action) throws JSONException {
        return new JSONObject().put("action", action);
    }

    /** Parses a reply of the device into its result. */
    @Override
    public void haveNewData(int product, int command, byte[] p) {
        if (product != PRODUCT) {
            return;
        }
        // Any reply with product 0xAA cancels the timeout, even if it does not answer the last
        // command sent.
        handler.removeCallbacks(replyTimeout);
        try {
            switch (command) {
                case IDENTIFY:
                    identified(p);
                    return;
                case 0xA1:
                    post(result("reset_am"));
                    return;
                case 0xA2:
                    post(result("userid_am").put("userid", u32(p, 0)));
                    return;
                case 0xA3:
                    post(result("set_userid_success_am"));
                    return;
                case 0xA4:
                    post(result("sync_time_success_am"));
                    return;
                case 0xA6:
                    post(result("get_alarmnum_am").put("alarmclocknumber", u8(p, 0)));
                    return;
                case 0xA7: {
                    JSONArray alarms = new JSONArray();
                    // Each alarm takes 5 bytes, and leftover bytes that do not fill one are
                    // ignored; repeat is true when bit 0 of the flags is clear.
                    for (int i = 0; i + 5 <= p.length; i += 5) {
                        JSONArray days = new JSONArray();
                        for (int bit = 0; bit < 7; bit++) {
                            days.put((u8(p, i + 4) >> bit) & 1);
                        }
                        alarms.put(new JSONObject().put("index", u8(p, i))
                                .put("time", String.format(java.util.Locale.US, "%02d:%02d", u8(p, i + 1), u8(p, i + 2)))
                                .put("repeat", (u8(p, i + 3) & 1) == 0)
                                .put("enable", (u8(p, i + 3) & 2) != 0)
                                .put("weekrepeat", days));
                    }
                    post(result("get_alarminfo_am").put("alarmclocklist", alarms));
                    return;
                }
                case 0xA8:
                    post(result("set_alarm_success_am"));
                    return;
                case 0xA9:
                    post(result("delete_alarm_success_am"));
                    return;
                case 0xAA:
                    post(result("set_activityremind_success_am"));
                    return;
                case 0xAC:
                    record(p, "sync_activity_data_am", "activity", 9);
                    return;
                case 0xB0:
                    record(p, "sync_sleep_data_am", "sleep", 6);
                    return;
                case 0x0A:
                    record(p, "sync_stage_data_am", "stage_data", 10);
                    return;
                case 0xB3:
                    // The first two bytes are minutes since midnight; for example, 570 becomes
                    // "09:30".
                    post(result("get_activityremind_am")
                            .put("time", String.format(java.util.Locale.US, "%02d:%02d", u16(p, 0) / 60, u16(p, 0) % 60))
                            .put("enable", u8(p, 2) == 1));
                    return;
                case 0xB4:
                    post(result("query_state_am").put("query_state", u8(p, 0)).put("battery", u8(p, 1)));
                    return;
                case 0xB5:
                    post(result("set_mode_success_am"));
                    return;
                case 0xB6:
                    post(result("userinfo_am").put("age", u8(p, 0)).put("step", u8(p, 1))
                            .put("height", u8(p, 2)).put("gender", u8(p, 3))
                            .put("weight", u16(p, 4) / 10.0).put("hourtype", u8(p, 6))
                            .put("goal", u32(p, 15)).put("calories", u16(p, 19)));
                    return;
                case 0xB7:
                    post(result("set_bmr_success_am"));
                    return;
                case 0xBF:
                    post(result("sync_real_data_am").put("step", u32(p, 0)).put("calorie", u32(p, 4))
                            .put("totalcalories", u32(p, 8)));
                    return;
                case 0x01:
                    post(result("get_hourmode_am").put("hourtype", u8(p, 0)));
                    return;
                case 0x02:
                    post(result("set_hourmode_success_am"));
                    return;
                case 0x09: {
                    StringBuilder digits = new StringBuilder();
                    // Each byte is appended as a signed decimal; for example, the payload 1, 2, 3
                    // gives "123".
                    for (byte b : p) {
                        digits.append(b);
                    }
                    post(result("get_random_am").put("random", digits.toString()));
                    return;
                }
                case SET_USER_INFO:
                    post(result("set_userinfo_success_am"));
                    return;
                case SET_SWIM_PARA:
                    post(result("set_swimpara_success_am"));
                    return;
                case CHECK_SWIM_PARA:
                    post(result("get_swimpara_am").put("enable", u8(p, 0) == 1).put("act", u8(p, 1))
                            .put("rest", u8(p, 2)).put("period", u8(p, 3)).put("turn", u8(p, 4)));
                    return;
                default:
                    post(result(ACTION_ERROR).put("error", command));
            }
        } catch (JSONException | ArrayIndexOutOfBoundsException e) {
            try {
                post(result(ACTION_ERROR).put("error", command));
            } catch (JSONException ignored) {
            }
        }
    }

    /** Collects one record, or on the empty end frame hands the whole sync on. */
    private void record(byte[] p, String action, String name, int size) throws JSONException {
        // The empty end frame posts every record gathered since the sync command to
        // AaInsSetDispatchTask, then starts a fresh array for the next sync.
        if (p.length == 0) {
            JSONObject done = result(action).put(name, records);
            records = new JSONArray();
            handler.post(new AaInsSetDispatchTask(this, done));
            return;
        }
        // A short record becomes an error through haveNewData's catch, while the records gathered
        // so far stay in the array.
        if (p.length < size) {
            throw new ArrayIndexOutOfBoundsException(p.length);
        }
        JSONObject r = new JSONObject().put("time", time(p, 0));
        // The size selects the layout. Activity uses 9 bytes, with steps at 5 and calories at 7.
        // Sleep uses 6, with the level at 5. A stage record uses 10, with the duration at 5, steps
        // at 6 and calories at 8.
        if (size == 9) {
            r.put("step", u16(p, 5)).put("calorie", u16(p, 7));
        } else if (size == 6) {
            r.put("level", u8(p, 5));
        } else {
            r.put("duration", u8(p, 5)).put("step", u16(p, 6)).put("calorie", u16(p, 8));
        }
        records.put(r);
    }

    private void identified(byte[] p) throws JSONException {
        // Passes only while a challenge is pending and the first 8 bytes equal its proof.
        boolean ok = challenge != null && p.length >= 8
                && Arrays.equals(Arrays.copyOf(p, 8), proof(challenge, key));
        challenge = null;
        if (ok && context != null) {
            // The limit of -1 keeps empty trailing fields; without exactly seven fields no
            // identity broadcast is sent, though the status still depends on ok alone.
            String[] f = new String(p, 8, p.length - 8, StandardCharsets.UTF_8).split(";", -1);
            if (f.length == 7) {
                context.sendBroadcast(new Intent(iHealthDevicesIDPS.MSG_IHEALTH_DEVICE_IDPS)
                        .setPackage(context.getPackageName())
                        .putExtra("protocolstring", f[0]).putExtra("accessoryname", f[1])
                        .putExtra("firmwareversion", f[2]).putExtra("hardwareversion", f[3])
                        .putExtra("manufacture", f[4]).putExtra("modenumber", f[5])
                        .putExtra("serialnumber", f[6]).putExtra("ihealth_device_type", deviceType));
            }
        }
        // The status is 1 on success and 3 otherwise; it is posted to AaInsSetStatusTask on the
        // main thread.
        handler.post(new AaInsSetStatusTask(this, new JSONObject().put("status", ok ? 1 : 3)));
    }

    private void post(JSONObject result) {
        handler.post(new AaInsSetNotifyTask(this, result));
    }

    /** Reports the outcome of identify: 1 connected, or 3 failed (the link is then dropped). */
    void handleStatus(JSONObject status) {
        // A missing status counts as 3, which also drops the link.
        int state = status.optInt("status", 3);
        commCallback.onConnectionStateChange(deviceMac, deviceType, state);
        if (state != 1) {
            protocol.disconnect();
        }
    }

    /** Acknowledges a finished record sync, so the device drops those records, and hands it on. */
    void dispatchData(JSONObject data) {
        String action = data.optString("action");
        // Actions other than the activity and sleep syncs are acknowledged as 0x0A.
        int command = action.equals("sync_activity_data_am") ? 0xAC
                : action.equals("sync_sleep_data_am") ? 0xB0 : 0x0A;
        // The acknowledgement is the sync's own command with the single payload byte 1. It is sent
        // without a reply timeout.
        protocol.packageData(PRODUCT, command, new byte[]{1});
        notifyData(data);
    }

    void notifyData(JSONObject data) {
        // The action is taken out of the JSON before it is turned into a string, so the callback
        // receives it separately; this changes the object passed in.
        String action = (String) data.remove("action");
        insCallback.onNotify(deviceMac, deviceType, action, data.toString());
    }
}
