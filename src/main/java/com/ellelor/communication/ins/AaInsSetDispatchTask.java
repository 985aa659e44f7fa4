/*
 * Runnable that calls AaInsSet.dispatchData with the JSONObject given at construction, on whatever
 * thread later runs it.
 */
package com.ellelor.communication.ins;

import org.json.JSONObject;

final class AaInsSetDispatchTask implements Runnable
{
    private AaInsSet insSet;
    private JSONObject data;

    AaInsSetDispatchTask(AaInsSet set, JSONObject in) {
        insSet = set;
        data = in;
    }

    @Override
    public final void run() {
        insSet.dispatchData(data);
    }
}
