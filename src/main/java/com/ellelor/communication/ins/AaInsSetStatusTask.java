/*
 * Runnable that calls AaInsSet.handleStatus with the JSONObject given at construction, on whatever
 * thread later runs it.
 */
package com.ellelor.communication.ins;

import org.json.JSONObject;

final class AaInsSetStatusTask implements Runnable
{
    private AaInsSet insSet;
    private JSONObject data;

    AaInsSetStatusTask(AaInsSet set, JSONObject in) {
        insSet = set;
        data = in;
    }

    @Override
    public final void run() {
        insSet.handleStatus(data);
    }
}
