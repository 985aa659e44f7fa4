package com.ellelor.communication.base.comm;

/**
 * Told of connection state changes. States: 0 connecting, 1 connected, 2 disconnected,
 * 3 connection failed.
 */
public abstract class BaseCommCallback {

    public abstract void onConnectionStateChange(String mac, String type, int state);
}
