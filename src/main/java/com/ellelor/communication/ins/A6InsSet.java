package com.ellelor.communication.ins;

import java.util.Timer;

/**
 * The part of the A6 instruction set that its timeout task uses: a reply that doesn't come
 * within the timeout is reported as error 700.
 */
public class A6InsSet {

    final String deviceMac;
    final String deviceType;
    final InsCallback insCallback;
    private Timer timeoutTimer;

    public A6InsSet(String mac, String type, InsCallback insCallback) {
        this.deviceMac = mac;
        this.deviceType = type;
        this.insCallback = insCallback;
    }

    /** Starts waiting for a reply; a later call starts the wait over. */
    public synchronized void startTimeoutTimer(long millis) {
        stopTimeoutTimer();
        timeoutTimer = new Timer();
        timeoutTimer.schedule(new A6TimeoutTask(this), millis);
    }

    public synchronized void stopTimeoutTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }
}
