package com.ellelor.communication.base.ble;

import android.bluetooth.BluetoothDevice;

import com.ellelor.communication.base.comm.BaseComm;

import java.util.UUID;

/**
 * A Bluetooth LE link: it connects, finds the named service and characteristics, reads
 * characteristics, and carries frames as any BaseComm does. Each step is told to the callback
 * given to connect.
 */
public interface BleComm extends BaseComm {

    /** Reports the devices in range to {@code callback.onScanResult}. */
    void startScan(BtleCallback callback);

    void connect(BluetoothDevice device, BtleCallback callback);

    void getService(String mac, String service, String transmit, String receive, String idps, boolean indicate);

    void readCharacteristic(String mac, UUID characteristic);
}
