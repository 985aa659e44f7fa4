/*
 * Translates connection state codes into manager calls. State 1 calls onDeviceConnected and state
 * 2 calls onDeviceDisconnected. State 0 for an "HS5" records the MAC in hs5ConnectingMap. For
 * every code, including unlisted ones, it then loads the shared connectionStateRunnable and posts
 * it to the manager's handler.
 */
package com.ellelor.communication.manager;

import com.ellelor.communication.base.comm.BaseCommCallback;

/**
 * Forwards connection state changes to the devices manager.
 */
final class DeviceConnectionStateCallback extends BaseCommCallback
{
    private iHealthDevicesManager manager;

    DeviceConnectionStateCallback(iHealthDevicesManager deviceManager) {
        this.manager = deviceManager;
    }

    @Override
    public final void onConnectionStateChange(String mac, String type, int state) {
        if (1 == state) {
            manager.onDeviceConnected(mac, type);
        } else if (2 == state) {
            manager.onDeviceDisconnected(mac, type);
        } else if (0 == state && type.equals("HS5")) {
            // The MAC is both key and value, so the map works as a set of HS5 devices in the
            // connecting state.
            manager.hs5ConnectingMap.put(mac,mac);
        }
        manager.connectionStateRunnable.setState(mac, type, state);
        manager.handler.post(manager.connectionStateRunnable);
    }
}
