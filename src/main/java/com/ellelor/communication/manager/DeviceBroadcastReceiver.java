/*
 * Routes broadcasts by action string to iHealthDevicesManager, running only the first matching
 * branch. Bluetooth discovery results are matched by device name and by bits of the manager's
 * discoveryFlags, then reported through onDeviceFound. The end of discovery and the comm-timeout
 * action post runnables to the manager's handler. Loss of network stops the UDP search and reports
 * HS5 Wi-Fi devices with state 2. IDPS intents are stored in idpsMap, and USB attach, detach and
 * permission actions drive the BP3M and USB control state.
 */
package com.ellelor.communication.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ellelor.communication.ins.iHealthDevicesIDPS;
import com.ellelor.communication.utils.IDPS;

import java.util.Iterator;
import java.util.Map;

/**
 * Handles bluetooth discovery, network, IDPS, USB and timeout broadcasts.
 */
final class DeviceBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Shared by every branch except discovery start; it supplies the flags, maps, handler,
     * runnables and callbacks the branches read or change.
     */
    private iHealthDevicesManager manager;

    DeviceBroadcastReceiver(iHealthDevicesManager deviceManager) {
        this.manager = deviceManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Discovery start is only logged; nothing on the manager changes.
        if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
            Log.i("ihealthDeviceManager", "start discovery");
        } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String mac = device.getAddress();
            String name = device.getName();
            Log.i("ihealthDeviceManager", "find device:" + device.getName() + " -- address:"
                    + device.getAddress());
            // Bonded and unbonded devices are checked against separate name lists, and the first
            // matching else-if wins. Bonded matches report 201, except KD-926 and KD-723, which
            // report 202. Unbonded matches always report 202. BP7S is tested before BP7 because
            // any name containing "BP7S" also contains "BP7". Example: flags 0x200 and a bonded
            // name "BP7S 01" fail BG5 and BP5 (0x4000 unset), then match BP7S, giving ("BP7S",
            // 201).
            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                // A null name never matches a name test, so on the bonded side it can only be
                // reported through the 0x4000 rule. Flag 0x800 is shared by HS4S and KD-926.
                if (name != null && name.contains("BG5") && ((manager.discoveryFlags & 0x100) != 0))
                    manager.onDeviceFound(mac, "BG5", device, null, null, 201);
                // with flag 0x4000 set, any other bonded device is reported as BP5
                else if ((name != null && name.contains("BP5") && ((manager.discoveryFlags & 0x100) != 0))
                        || ((manager.discoveryFlags & 0x4000) != 0))
                    manager.onDeviceFound(mac, "BP5", device, null, null, 201);
                else if (name != null && name.contains("BP7S") && ((manager.discoveryFlags & 0x200) != 0))
                    manager.onDeviceFound(mac, "BP7S", device, null, null, 201);
                else if (name != null && name.contains("BP7") && ((manager.discoveryFlags & 0x200) != 0))
                    manager.onDeviceFound(mac, "BP7", device, null, null, 201);
                else if (name != null && name.contains("iHealth HS3") && ((manager.discoveryFlags & 0x400) != 0))
                    manager.onDeviceFound(mac, "HS3", device, null, null, 201);
                else if (name != null && name.contains("HS4S") && ((manager.discoveryFlags & 0x800) != 0))
                    manager.onDeviceFound(mac, "HS4S", device, null, null, 201);
                else if (name != null && name.contains("iHealth HS5") && ((manager.discoveryFlags & 0x1000) != 0))
                    manager.onDeviceFound(mac, "HS5BT", device, null, null, 201);
                else if (name != null && name.contains("KD-926") && ((manager.discoveryFlags & 0x800) != 0)) {
                    // Although found in the bonded list, KD-926 and KD-723 report 202, the same
                    // code as their unbonded matches below.
                    manager.onDeviceFound(mac, "KD926", device, null, null, 202);
                } else if (name != null && name.contains("KD-723")
                        && ((manager.discoveryFlags & 0x80) != 0)) {
                    manager.onDeviceFound(mac, "KD723", device, null, null, 202);
                }
            } else {
                // Unbonded list. Flag 0x400 enables both 550BT here and HS3 on the bonded side, so
                // one bit selects different names depending on bond state.
                if (name != null && name.contains("Activity Monitor") && ((manager.discoveryFlags & 1) != 0))
                    manager.onDeviceFound(mac, "AM3", device, null, null, 202);
                else if (name != null && name.contains("AM3S") && ((manager.discoveryFlags & 2) != 0))
                    manager.onDeviceFound(mac, "AM3S", device, null, null, 202);
                else if (name != null && name.contains("AM4") && ((manager.discoveryFlags & 4) != 0))
                    manager.onDeviceFound(mac, "AM4", device, null, null, 202);
                else if (name != null && name.contains("BP3L") && ((manager.discoveryFlags & 0x20) != 0)) {
                    manager.onDeviceFound(mac, "BP3L", device, null, null, 202);
                } else if (name != null && name.contains("Body Scale")
                        && ((manager.discoveryFlags & 0x10) != 0))
                    manager.onDeviceFound(mac, "HS4", device, null, null, 202);
                else if (name != null && name.contains("Pulse Oximeter")
                        && ((manager.discoveryFlags & 8) != 0))
                    manager.onDeviceFound(mac, "PO3", device, null, null, 202);
                else if (name != null && name.contains("550BT")
                        && ((manager.discoveryFlags & 0x400) != 0))
                    manager.onDeviceFound(mac, "550bt", device, null, null, 202);
                else if (name != null && name.contains("AViTA_Device")
                        && ((manager.discoveryFlags & 0x40) != 0))
                    manager.onDeviceFound(mac, "BTM", device, null, null, 202);
                else if (name != null && name.contains("KD-926") && ((manager.discoveryFlags & 0x800) != 0)) {
                    // KD-926 and KD-723 appear in both lists, so they are reported whether bonded
                    // or not, always with 202.
                    manager.onDeviceFound(mac, "KD926", device, null, null, 202);
                } else if (name != null && name.contains("KD-723") && ((manager.discoveryFlags & 0x80) != 0)) {
                    manager.onDeviceFound(mac, "KD723", device, null, null, 202);
                }
            }
        } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
            // The end-of-discovery work is posted to the manager's handler instead of run here,
            // and is skipped when no runnable has been set.
            if (manager.discoveryFinishedRunnable != null)
                manager.handler.post(manager.discoveryFinishedRunnable);
        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Log.d("ihealthDeviceManager", "network changed");
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // Runs when there is no active network or it reports unavailable. The UDP search timer
            // is stopped, then each MAC key in hs5WifiMap is reported as "HS5" with state 2, the
            // code DeviceConnectionStateCallback treats as disconnected. Entries are not removed
            // from the map here.
            if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
                Log.d("ihealthDeviceManager", "net is available");
                manager.stopUdpSearchTimer();
                Log.d("ihealthDeviceManager", "WifiDeviceManager.HS5WifiMap.size()"
                        + manager.hs5WifiMap.size());
                if (manager.hs5WifiMap.size() != 0) {
                    Iterator iterator = manager.hs5WifiMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        String mac = (String) entry.getKey();
                        manager.connectionCallback.onConnectionStateChange(mac,
                                "HS5", 2);
                    }
                }
            } else {
                // Only logs the new network type; no manager state changes.
                Log.d("ihealthDeviceManager", "network name\uff1a"
                        + activeNetInfo.getTypeName());
            }
        } else if (action.equals("com.ellelor.msg.btdevicemanager.bt.bg5.ee")) {
            String mac = intent.getStringExtra("ihealth_device_mac");
            String ee = intent.getStringExtra("com.ellelor.msg.btdevicemanager.bt.bg5.extra");
                // The ee value is stored for the MAC before the current BG5 connection is closed.
                // A new BtConnectThread is then started for the device carried in the same intent.
                manager.setEE(mac, ee);
                manager.bg5Connection.close();
                
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BtConnectThread btConnectThread = new BtConnectThread(manager, device, "BG5", false);
                btConnectThread.start();
        } else if (action.equals(iHealthDevicesIDPS.MSG_IHEALTH_DEVICE_IDPS)) {
            // Each IDPS extra is copied into a new IDPS object, which is stored in idpsMap keyed
            // by serial number. A later broadcast with the same serial number replaces the earlier
            // entry.
            String idpsString = intent.getStringExtra("protocolstring");
            String accName = intent.getStringExtra("accessoryname");
            String firmwareVersion = intent.getStringExtra("firmwareversion");
            String hardwareVersion = intent.getStringExtra("hardwareversion");
            String manufacturer = intent.getStringExtra("manufacture");
            String modelNumber = intent.getStringExtra("modenumber");
            String serialNumber = intent.getStringExtra("serialnumber");
            String devicetype = intent.getStringExtra("ihealth_device_type");
            IDPS idps = new IDPS();
            idps.setProtoclString(idpsString);
            idps.setAccessoryName(accName);
            idps.setAccessoryFirmwareVersion(firmwareVersion);
            idps.setAccessoryHardwareVersion(hardwareVersion);
            idps.setAccessoryManufaturer(manufacturer);
            idps.setAccessoryModelNumber(modelNumber);
            idps.setAccessorySerialNumber(serialNumber);
            idps.setDeviceType(devicetype);
            manager.idpsMap.put(serialNumber, idps);
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            // BP3M is reported only when getBP3MDevice finds a device. It has no Bluetooth MAC, so
            // it uses the fixed "000000000000" and id 204.
            UsbDevice device = manager.getBP3MDevice();
            // getBP3MDevice returning null means the attached USB device is not reported at all.
            if (device!=null) {
                manager.onDeviceFound("000000000000", "BP3M", null, null, device, 204);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            // BP3M is reported disconnected only while a bp3mConnection exists, after its USB
            // device is cleared. Both USB controls are then disconnected if present, whichever USB
            // device was removed.
            if(manager.bp3mConnection != null){
                manager.setUsbDevice(null);
                manager.connectionCallback.onConnectionStateChange(
                        "000000000000", "BP3M", 2);
            }
            if (manager.primaryUsbControl != null) manager.primaryUsbControl.disConnectFunction();
            if (manager.secondaryUsbControl != null)
                manager.secondaryUsbControl.disConnectFunction();
        } else if ("com.android.example.USB_PERMISSION".equals(action)) {
            // Handling of the permission result is left entirely to the manager.
            manager.handleUsbPermission();
        } else if ("ihealth_base_comm_timeout".equals(action)) {
            // The shared messageRunnable is filled with the MAC, the "ihealth_comm_timeout"
            // message and empty strings for the other two fields, then posted to the handler.
            String mac = intent.getStringExtra("ihealth_device_mac");
            manager.messageRunnable.setMessage(mac, "", "ihealth_comm_timeout", "");
            manager.handler.post(manager.messageRunnable);
        }
    }
}
