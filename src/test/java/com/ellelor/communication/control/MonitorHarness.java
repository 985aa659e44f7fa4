package com.ellelor.communication.control;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.ins.InsCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Records what the controls report, and reads the last result of an action. */
class MonitorHarness {

    final List<Integer> states = new ArrayList<>();
    final List<String[]> results = new ArrayList<>();

    final BaseCommCallback commCallback = new BaseCommCallback() {
        @Override
        public void onConnectionStateChange(String mac, String type, int state) {
            states.add(state);
        }
    };

    final InsCallback insCallback = new InsCallback() {
        @Override
        public void onNotify(String mac, String type, String action, String message) {
            results.add(new String[]{type, action, message});
        }
    };

    /** The last result named {@code action}, after the main thread ran what was posted; null if none. */
    JSONObject last(String action) throws JSONException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = results.size() - 1; i >= 0; i--) {
            if (results.get(i)[1].equals(action)) {
                return new JSONObject(results.get(i)[2]);
            }
        }
        return null;
    }
}
