package com.ellelor.communication.ins;

import java.util.Timer;

/**
 * The part of the HS5 scale's instruction set that its connection watchdog uses: while the link
 * is sound the watchdog runs the user info task each period; after an I/O error it stops, and a
 * Wi-Fi setup in progress (wifiSetting 1) is reported failed.
 */
public class Hs5InsSet {

    final String deviceMac;
    final String deviceType;
    final InsCallback insCallback;
    int wifiSetting;
    private final Runnable userInfoTask;
    private Timer timer;

    public Hs5InsSet(String mac, String type, InsCallback insCallback, Runnable userInfoTask) {
        this.deviceMac = mac;
        this.deviceType = type;
        this.insCallback = insCallback;
        this.userInfoTask = userInfoTask;
    }

    public synchronized void startWatchdog(long periodMillis, boolean wifiSetup) {
        cancelTimer();
        wifiSetting = wifiSetup ? 1 : 0;
        timer = new Timer();
        timer.schedule(new Hs5ConnectionWatchdogTask(this), periodMillis, periodMillis);
    }

    void runUserInfoTask() {
        userInfoTask.run();
    }

    synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
