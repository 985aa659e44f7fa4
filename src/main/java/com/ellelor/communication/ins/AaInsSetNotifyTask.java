/*
 * Runnable that calls AaInsSet.notifyData with the JSONObject given at construction, on whatever
 * thread later runs it.
 */
package com.ellelor.communication.ins;

import org.json.JSONObject;

final class AaInsSetNotifyTask implements Runnable
{
    private AaInsSet insSet;
    private JSONObject data;

    AaInsSetNotifyTask(AaInsSet set, JSONObject in) {
        insSet = set;
        data = in;
    }

    @Override
    public final void run() {
        insSet.notifyData(data);
    }
}
