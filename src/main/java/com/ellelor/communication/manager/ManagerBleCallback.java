/*
 * Receives BLE events from the lower layer and turns them into manager state and callbacks. Scan
 * results become model names, filtered by manager.discoveryFlags. On connect, the address is
 * recorded. Service discovery builds a fresh IDPS and asks bleComm for the service. Each identity
 * characteristic read fills one IDPS field and then calls manager.getCharacteristicCallback.
 * Disconnects and errors look up the stored IDPS by colon-free MAC to report a detailed model name
 * with state 2 or 3.
 */
package com.ellelor.communication.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.ellelor.communication.base.ble.BleConfig;
import com.ellelor.communication.base.ble.BtleCallback;
import com.ellelor.communication.utils.ByteBufferUtil;
import com.ellelor.communication.utils.IDPS;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

final class ManagerBleCallback implements BtleCallback {

	private iHealthDevicesManager manager;

	ManagerBleCallback(iHealthDevicesManager manager) {
		this.manager = manager;
	}

	/**
	 * clearConnectWait runs for every event before branching. Success with the connected state
	 * only records currentAddress and reports nothing. Success with the disconnected state reports
	 * state 2 when an IDPS is known, otherwise state 3 with an empty model. Any other combination
	 * reports state 3, with the model name when known.
	 */
	@Override
	public final void onConnectionStateChange(BluetoothDevice device, int status,
			int newState) {
		Log.i("ihealthDeviceManager", "onConnectionStateChange:-status:" + status
				+ "-newState:" + newState);

		// Stays empty when no IDPS is stored for this MAC.
		String model = "";
		String mac = device.getAddress().replace(":", "");
		manager.clearConnectWait();
		// status == 0 表示连接成功状态,newState ==
		// BluetoothProfile.STATE_CONNECTED第一阶段的连接
		if (status == BluetoothGatt.GATT_SUCCESS
				&& newState == BluetoothProfile.STATE_CONNECTED) {
			manager.currentAddress = device.getAddress();
		} else if (status == BluetoothGatt.GATT_SUCCESS
				&& newState == BluetoothProfile.STATE_DISCONNECTED) {
			// status == 0 表示连接成功状态,newState ==
			// BluetoothProfile.STATE_DISCONNECTED 第一阶段的断开连接
			IDPS idpsTemp = manager.getIdps(mac);
			if (idpsTemp == null) {
				manager.connectionCallback.onConnectionStateChange(mac, "", 3);
				return;// 没的情况下返回
			}
			String modelTemp = idpsTemp.getAccessoryModelNumber();
			model = manager.getDetailModelName(modelTemp);
			manager.connectionCallback.onConnectionStateChange(mac, model, 2);
		} else {
			IDPS idps = manager.getIdps(mac);
			if (idps != null) {
				model = manager.getDetailModelName(idps.getAccessoryModelNumber());
			}
			manager.connectionCallback.onConnectionStateChange(mac, model, 3);
		}
	}

	/**
	 * Replaces any earlier IDPS with one holding only the device name, and derives the UUID set
	 * from the discovered services before asking bleComm for them. The last argument is true only
	 * for a device named AViTA_Device.
	 */
	@Override
	public final void onServicesDiscovered(BluetoothDevice device,
			List gattServices, int status) {

		// 在onServicesDiscovered回调中初始化IDPS和ListUUID
		manager.bleIdps = new IDPS();
		manager.bleIdps.setDeviceName(device.getName());
		manager.uuidString = BleConfig.getUuidString(gattServices);
		// 获取特定的service或者字符串
		if ("AViTA_Device".equals(device.getName())) {
			manager.bleComm.getService(device.getAddress().replace(":", ""),
					manager.uuidString.BLE_SERVICE, manager.uuidString.BLE_TRANSMIT,
					manager.uuidString.BLE_RECEIVE, manager.uuidString.BLE_IDPS_INFO, true);
		} else {
			manager.bleComm.getService(device.getAddress().replace(":", ""),
					manager.uuidString.BLE_SERVICE, manager.uuidString.BLE_TRANSMIT,
					manager.uuidString.BLE_RECEIVE, manager.uuidString.BLE_IDPS_INFO, false);
		}
	}

	/**
	 * Matches the characteristic UUID's string form against manager.uuidString entries, stores one
	 * IDPS field, then calls getCharacteristicCallback. An unmatched UUID is only logged and does
	 * not call it.
	 */
	@Override
	public final void onCharacteristicRead(byte[] data, UUID characteristic,
			int status) {
		String uuidStr = characteristic.toString();
		Log.i("ihealthDeviceManager", "onCharacteristicRead:" + uuidStr);
		if (uuidStr.equals(manager.uuidString.PROTOCOL_STRING)) { // read protocol string

			// Text fields are cut at the first zero byte: {0x41, 0x42, 0x00, 0x43} gives length 2
			// and the string AB. With no zero byte the whole array is used.
			int length = 0;
			for (int i = 0; i < data.length; i++) {
				if (data[i] != 0) {
					length++;
				} else {
					break;
				}
			}
			try {
				manager.bleIdps.setProtoclString(new String(ByteBufferUtil
						.bufferCut(data, 0, length), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			manager.getCharacteristicCallback();
		} else if (uuidStr.equals(manager.uuidString.ACCESSORY_NAME)) { // read accessory name

			int length = 0;
			for (int i = 0; i < data.length; i++) {
				if (data[i] != 0) {
					length++;
				} else {
					break;
				}
			}
			try {
				manager.bleIdps.setAccessoryName(new String(ByteBufferUtil
						.bufferCut(data, 0, length), "UTF-8"));

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			manager.getCharacteristicCallback();
		} else if (uuidStr.equals(manager.uuidString.ACCESSORY_FIRMWARE_VERSION)) { // read accessory firmware version

			// Exactly three bytes whose first is above 30 are read as text, so {0x31, 0x2E, 0x30}
			// gives 1.0. Anything else, such as {0x01, 0x02}, is stored as a hex string.
			if (data[0] > 30 && data.length == 3) {
				try {
					manager.bleIdps.setAccessoryFirmwareVersion(new String(data, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				manager.bleIdps.setAccessoryFirmwareVersion(ByteBufferUtil
						.Bytes2HexString(data));
			}
			manager.getCharacteristicCallback();
		} else if (uuidStr.equals(manager.uuidString.ACCESSORY_HARDWARE_VERSION)) { // read accessory hardware version

			if (data[0] > 30 && data.length == 3) {
				try {
					manager.bleIdps.setAccessoryHardwareVersion(new String(data,"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				manager.bleIdps.setAccessoryHardwareVersion(ByteBufferUtil
						.Bytes2HexString(data));
			}
			manager.getCharacteristicCallback();
		} else if (uuidStr.equals(manager.uuidString.ACCESSORY_MANUFA)) { // read accessory manufacturer

			int length = 0;
			for (int i = 0; i < data.length; i++) {
				if (data[i] != 0) {
					length++;
				} else {
					break;
				}
			}
			try {
				manager.bleIdps.setAccessoryManufaturer(new String(ByteBufferUtil
						.bufferCut(data, 0, length), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			manager.getCharacteristicCallback();
		} else if (uuidStr.equals(manager.uuidString.ACCESSORY_MODEL)) { // read accessory model

			int length = 0;
			for (int i = 0; i < data.length; i++) {
				if (data[i] != 0) {
					length++;
				} else {
					break;
				}
			}
			try {
				manager.bleIdps.setAccessoryModelNumber(new String(ByteBufferUtil
						.bufferCut(data, 0, length), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			manager.getCharacteristicCallback();
		} else if (uuidStr.equals(manager.uuidString.ACCESSORY_SERIAL)) { // read accessory serial
																	// number
			manager.bleIdps.setAccessorySerialNumber(ByteBufferUtil
					.Bytes2HexString(data));
			manager.getCharacteristicCallback();
		} else {
			Log.i("ihealthDeviceManager", "no characteristic");
		}
	}

	/**
	 * Incoming notifications are only logged here; no data is passed on.
	 */
	@Override
	public final void onCharacteristicChanged(BluetoothDevice device,
			byte[] characteristic) {
		Log.i("ihealthDeviceManager", "onCharacteristicChanged");
	}

	/**
	 * Maps the advertised service UUID string to a model name, but only when the matching bit of
	 * manager.discoveryFlags is set. The first branch needs an exact match and the rest a
	 * substring match; only the first matching branch fires, each passing 202 and null extras.
	 * Example: a PO3 UUID with flags 0x18 passes the 8 test and reports PO3, while with 0x10
	 * nothing is reported.
	 */
	@Override
	public final void onScanResult(BluetoothDevice device, int rssi,
			String ServiceUuidString) {
		String name = device.getName();
		String address = device.getAddress();
		Log.i("ihealthDeviceManager", "name:" + name + " - address:" + address
				+ " - serviceUuid:" + ServiceUuidString);

		if (ServiceUuidString.equals("636f6d2e-6a69-7561-6e2e-425753563031")
				&& (manager.discoveryFlags & 0x10) != 0) {
			manager.scanCallBack(address, "HS4", device, null, null, 202);
		} else if (ServiceUuidString.contains("0000ff70-0000-1000-8000-00805f9b34fb")
				&& (manager.discoveryFlags & 8) != 0) {
			manager.scanCallBack(address, "PO3", device, null, null, 202);
		} else if (ServiceUuidString.contains("0000180d-0000-1000-8000-00805f9b34fb")
				&& (manager.discoveryFlags & 1) != 0) {
			manager.scanCallBack(address, "AM3", device, null, null, 202);
		} else if (ServiceUuidString.contains("636f6d2e-6a69-7561-6e2e-414d56313100")
				&& (manager.discoveryFlags & 2) != 0) {
			manager.scanCallBack(address, "AM3S", device, null, null, 202);
		} else if (ServiceUuidString.contains("636f6d2e-6a69-7561-6e2e-414d56313200")
				&& (manager.discoveryFlags & 4) != 0) {
			manager.scanCallBack(address, "AM4", device, null, null, 202);
		} else if (ServiceUuidString.contains("636f6d2e-6a69-7561-6e2e-425056323400")
				&& (manager.discoveryFlags & 0x20) != 0) {
			manager.scanCallBack(address, "BP3L", device, null, null, 202);
		} else if (ServiceUuidString.contains("636f6d2e-6a69-7561-6e2e-425041563130")
				&& (manager.discoveryFlags & 0x800) != 0) {
			manager.scanCallBack(address, "KD926", device, null, null, 202);
		} else if (ServiceUuidString.contains("00001809-0000-1000-8000-00805f9b34fb")
				&& (manager.discoveryFlags & 0x40) != 0) {
			manager.scanCallBack(address, "BTM", device, null, null, 202);
		}
	}

	/**
	 * Copies the UUID list built during service discovery onto the manager and starts the
	 * characteristic reads. This needs onServicesDiscovered to have set uuidString first.
	 */
	@Override
	public void onServicesObtain() {
		manager.listUuid = manager.uuidString.listUuid;
		manager.getCharacteristicCallback();
	}
}
