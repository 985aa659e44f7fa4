/*
 * Opens a classic Bluetooth RFCOMM connection to one device on its own thread. Once connected, it
 * hands the socket to a new communication thread, which the manager then registers. run picks the
 * PIN path or the plain socket path from eeMode, and both paths store their result in the shared
 * socket field. run then judges success only by that field, not by the helpers' return values. On
 * failure the socket is closed and the manager's connection callback gets state 3 with the device
 * address and model.
 */
package com.ellelor.communication.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;
import android.util.Log;

import com.ellelor.communication.base.bt.BtCommThread;
import com.ellelor.communication.base.bt.BtCommThreadEE;
import com.ellelor.communication.utils.ByteBufferUtil;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 
 * Connect BT devices Thread<br>
 *
 */
final class BtConnectThread extends Thread {

	private iHealthDevicesManager manager;
	private BluetoothDevice device;
	/**
	 * Written by each connect attempt and cleared by closeSocket; run reads it afterwards to
	 * decide whether a link exists.
	 */
	private BluetoothSocket socket;
	private String model;
	/**
	 * Selects the PIN connect path. run resets it to false when that path fails, so the fallback
	 * link is built and registered as non-EE.
	 */
	private boolean eeMode = false;
	private UUID serviceUuid = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public BtConnectThread(iHealthDevicesManager manager, BluetoothDevice device,
			String model, boolean eeMode) {
		super();
		this.manager = manager;
		this.device = device;
		this.model = model;
		this.eeMode = eeMode;
	}

	/**
	 * Tries up to three sockets in turn: secure RFCOMM by service UUID, insecure by the same UUID,
	 * then createInsecureRfcommSocket on channel 6 through reflection. Each failure closes the
	 * half-made socket before the next try. It returns false when the third try throws or the
	 * socket is not connected after the pause.
	 */
	private boolean connectSocket(BluetoothDevice device) {
		try {
			socket = device
					.createRfcommSocketToServiceRecord(serviceUuid);
			socket.connect();
		} catch (Exception e) {
			Log.e("ihealthDeviceManager", "create socket fail num: 1");
			e.printStackTrace();
			closeSocket();
			try {
				socket = device
						.createInsecureRfcommSocketToServiceRecord(serviceUuid);
				socket.connect();
			} catch (Exception e2) {
				Log.e("ihealthDeviceManager", "create socket fail num: 2");
				e2.printStackTrace();
				closeSocket();
				try {
					Method m = device.getClass().getMethod(
							"createInsecureRfcommSocket", int.class);
					socket = (BluetoothSocket) m.invoke(device, 6);
					socket.connect();
				} catch (Exception e3) {
					Log.e("ihealthDeviceManager", "create socket fail num: 3");
					e3.printStackTrace();
					closeSocket();
					return false;
				}
			}
		}

		// After a connect succeeds, waits 300 ms and reports true only if the socket still says it
		// is connected.
		SystemClock.sleep(300);

		if (socket != null && socket.isConnected()) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Close errors are printed and ignored, and the field is nulled either way, so the null checks
	 * in run then see no socket.
	 */
	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	/**
	 * Sets a PIN through the reflective setPin and connects on channel 10 via the reflective
	 * createRfcommSocket. Each reflection or I/O error prints and returns false, which can leave
	 * an unconnected socket in the field for run to close.
	 */
	private boolean connectWithPin(BluetoothDevice device) {
		try {
			Method m = device.getClass().getMethod("createRfcommSocket",
					int.class);
			socket = (BluetoothSocket) m.invoke(device, 10);
			// Example: address 00:11:22:33:44:55 becomes hex 001122334455, which is six bytes, so
			// the PIN below is 0x22, 0x33, 0x44, 0x55.
			byte[] b = ByteBufferUtil.hexStringToByte(device.getAddress()
					.replace(":", ""));

			// the PIN is the last four bytes of the MAC address
			byte[] pin = {
					b[b.length - 4],
					b[b.length - 3],
					b[b.length - 2],
					b[b.length - 1]
			};

			Method m2 = device.getClass().getMethod("setPin", byte[].class);
			m2.invoke(device, pin);
			socket.connect();
			return true;
		} catch (SecurityException e) {
			e.printStackTrace();
			return false;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return false;
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void run() {
		super.run();
		try {
			if (eeMode) {
				connectWithPin(device);
				// Success is judged from the socket rather than the return value; a missing or
				// unconnected socket triggers the plain three-step connect.
				if (socket == null || !socket.isConnected()) {
					closeSocket();
					// Cleared so that the branch below builds a plain BtCommThread and registers
					// the device as non-EE.
					eeMode = false;
					connectSocket(device);
				}
			} else {
				connectSocket(device);
			}

			if (socket != null && socket.isConnected()) {

				if (eeMode) {
					// 把连接设备的address和name存入set with EE
					try {
						// The EE comm thread is kept on the manager itself, while the plain branch
						// keeps its thread local; both register the address without colons.
						manager.btCommThreadEE = new BtCommThreadEE(manager.context, device,
								socket, manager.connectionCallback);
						manager.btCommThreadEE.start();
						// wait for the comm thread to start
						SystemClock.sleep(500);
						manager.addConnectedPeripheral(manager.btCommThreadEE, device
								.getAddress().replace(":", ""), device
								.getName(), eeMode);
					} catch (IOException e) {
						// If building the comm thread throws IOException, the socket is closed and
						// state 3 is reported, as for a failed connect.
						closeSocket();
						manager.connectionCallback.onConnectionStateChange(device.getAddress(),
								model, 3);
						e.printStackTrace();
					}
				} else {
					// 没有connect with ee
					try {
						BtCommThread btComm = new BtCommThread(manager.context, device,
								model, socket, manager.connectionCallback);
						btComm.start();
						// wait for the comm thread to start
						SystemClock.sleep(500);

						String mac = device.getAddress().replace(":", "");
						manager.addConnectedPeripheral(btComm, mac,
								device.getName(), eeMode);
					} catch (IOException e) {
						closeSocket();
						manager.connectionCallback.onConnectionStateChange(device.getAddress(),
								model, 3);
						e.printStackTrace();
					}
				}
			} else {
				closeSocket();
				manager.connectionCallback.onConnectionStateChange(device.getAddress(), model, 3);
			}

		} catch (Exception e) {
			// Any other exception is only printed, so the callback hears no state for it.
			e.printStackTrace();
		}
	}

}
