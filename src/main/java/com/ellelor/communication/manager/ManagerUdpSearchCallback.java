/*
 * Turns each UDP search reply into a manager scan result. The device ID is the hex form of the
 * slice at offsets length-7 to length-2, and the slice from 6 to length-8 is passed as data; for a
 * 20-byte reply these are 13 to 18 and 6 to 12.
 */
package com.ellelor.communication.manager;

import com.ellelor.communication.base.wifi.UdpSearchCallback;
import com.ellelor.communication.utils.ByteBufferUtil;

/**
 * Handles the UDP searching response from device<br>
 */
final class ManagerUdpSearchCallback extends UdpSearchCallback {

	private iHealthDevicesManager manager;

	ManagerUdpSearchCallback(iHealthDevicesManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public final void searchUdpNotify(byte[] msgData) {
		String deviceID = ByteBufferUtil.Bytes2HexString(ByteBufferUtil
				.bytesCutt(msgData.length - 7, msgData.length - 2, msgData));
		manager.scanCallBack(deviceID, ByteBufferUtil.bytesCutt(6,
				msgData.length - 8, msgData));
	}

}
