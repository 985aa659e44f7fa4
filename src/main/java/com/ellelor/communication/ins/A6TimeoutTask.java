/*
 * TimerTask that handles a timeout for the A6InsSet it was built with. It first stops that set's
 * timeout timer. It then notifies the set's callback with "error_hs" and the JSON {"error":700},
 * using the set's device MAC and type.
 */
package com.ellelor.communication.ins;

import android.util.Log;

import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Stops the A6 timeout timer and reports error 700 when it fires.
 */
final class A6TimeoutTask extends TimerTask
{
    private A6InsSet           insSet;

    A6TimeoutTask(A6InsSet set) {
        insSet = set;
    }

    @Override
    public final void run() {
    	insSet.stopTimeoutTimer();
        Log.e("A6InsSet", "timer out");
        try {
            JSONObject timeoutInfo = new JSONObject();
            timeoutInfo.put("error", 700);
            insSet.insCallback.onNotify(insSet.deviceMac,insSet.deviceType, "error_hs", timeoutInfo.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
