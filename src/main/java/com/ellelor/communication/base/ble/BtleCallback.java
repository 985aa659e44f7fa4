package com.ellelor.communication.base.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.UUID;

/**
 * Told of the steps of a Bluetooth LE link: scan results, connection, services, reads, changes.
 */
public interface BtleCallback {

    void onScanResult(BluetoothDevice device, int rssi, String serviceUuidString);

    void onConnectionStateChange(BluetoothDevice device, int status, int newState);

    /** {@code gattServices} holds the UUIDs of the services the device offers. */
    void onServicesDiscovered(BluetoothDevice device, List gattServices, int status);

    /** The characteristics named by getService were found. */
    void onServicesObtain();

    void onCharacteristicRead(byte[] data, UUID characteristic, int status);

    void onCharacteristicChanged(BluetoothDevice device, byte[] characteristic);
}
