package com.ellelor.communication.ins;

/**
 * Told of what a device answered: {@code action} names the result, {@code message} is its JSON.
 */
public interface InsCallback {

    void onNotify(String mac, String type, String action, String message);
}
