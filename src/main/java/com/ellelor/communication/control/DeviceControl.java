package com.ellelor.communication.control;

/**
 * A connected device's control, as the devices manager holds it.
 */
public interface DeviceControl {

    /** Identifies the device; it counts as connected once it has proved itself. */
    void init();

    void disconnect();

    void setCurrentMac(String mac);

    String getCurrentMac();
}
