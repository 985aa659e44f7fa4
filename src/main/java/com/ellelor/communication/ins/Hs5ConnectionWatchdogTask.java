package com.ellelor.communication.ins;

import com.ellelor.communication.base.bt.BtCommThread;

import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Runs the user info task, or after an I/O error cancels the timer and
 * reports a failed Wi-Fi setup.
 */
final class Hs5ConnectionWatchdogTask extends TimerTask
{
    private Hs5InsSet insSet;

    Hs5ConnectionWatchdogTask(Hs5InsSet set) {
        insSet = set;
    }

    @Override
    public final void run() {
        // BtCommThread.ioException is a static flag shared by all connections. While it is clear,
        // each run only starts the user info task.
        if (!BtCommThread.ioException) {
            insSet.runUserInfoTask();
        } else {
            insSet.cancelTimer();
            // Only a Wi-Fi setup in progress (wifiSetting 1) gets a failure notice, and its
            // payload is an empty JSON object.
            if (insSet.wifiSetting == 1) {
                try {
                    JSONObject wifiFail = new JSONObject();
                    insSet.insCallback.onNotify(insSet.deviceMac, insSet.deviceType, "setWifiFail_hs", wifiFail.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
