package com.ellelor.communication.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ellelor.communication.base.ble.BleComm;
import com.ellelor.communication.base.ble.BleConfig;
import com.ellelor.communication.base.ble.BtleCallback;
import com.ellelor.communication.base.bt.BtCommThread;
import com.ellelor.communication.base.bt.BtCommThreadEE;
import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.control.Am3Control;
import com.ellelor.communication.control.Am3sControl;
import com.ellelor.communication.control.Am4Control;
import com.ellelor.communication.control.DeviceControl;
import com.ellelor.communication.ins.InsCallback;
import com.ellelor.communication.ins.iHealthDevicesIDPS;
import com.ellelor.communication.utils.IDPS;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds devices (Bluetooth Classic discovery, LE scan, Wi-Fi UDP search, USB), connects them,
 * keeps the connected ones with their identity and control, and tells the listener of devices
 * found, connection states and the devices' results.
 * <p>
 * Discovery flags: 1 AM3, 2 AM3S, 4 AM4, 8 PO3, 0x10 HS4, 0x20 BP3L, 0x40 BTM, 0x80 KD723,
 * 0x100 BG5/BP5, 0x200 BP7S/BP7, 0x400 HS3/550BT, 0x800 HS4S/KD926, 0x1000 HS5.
 * Found-device kinds: 201 bonded, 202 not bonded or LE, 203 Wi-Fi, 204 USB.
 */
public class iHealthDevicesManager {

    /** Told of what the manager finds and hears. */
    public interface DevicesListener {
        void onScanDevice(String mac, String type, int kind);

        void onDeviceConnectionStateChange(String mac, String type, int state);

        void onDeviceNotify(String mac, String type, String action, String message);
    }

    /** A USB device's control, disconnected when a USB device is detached. */
    interface UsbControl {
        void disConnectFunction();
    }

    /** Tells the listener of the last connection state set. */
    final class ConnectionStateRunnable implements Runnable {
        private String mac;
        private String type;
        private int state;

        synchronized void setState(String mac, String type, int state) {
            this.mac = mac;
            this.type = type;
            this.state = state;
        }

        @Override
        public synchronized void run() {
            if (listener != null) {
                listener.onDeviceConnectionStateChange(mac, type, state);
            }
        }
    }

    /** Tells the listener of the last message set. */
    final class MessageRunnable implements Runnable {
        private String mac;
        private String type;
        private String action;
        private String message;

        synchronized void setMessage(String mac, String type, String action, String message) {
            this.mac = mac;
            this.type = type;
            this.action = action;
            this.message = message;
        }

        @Override
        public synchronized void run() {
            if (listener != null) {
                listener.onDeviceNotify(mac, type, action, message);
            }
        }
    }

    private static final iHealthDevicesManager instance = new iHealthDevicesManager();

    static volatile boolean stopUDPSearch = true;

    Context context;
    final Handler handler = new Handler(Looper.getMainLooper());
    final BaseCommCallback connectionCallback = new DeviceConnectionStateCallback(this);
    final ConnectionStateRunnable connectionStateRunnable = new ConnectionStateRunnable();
    final MessageRunnable messageRunnable = new MessageRunnable();
    Runnable discoveryFinishedRunnable;
    int discoveryFlags;

    final Map<String, String> hs5ConnectingMap = new ConcurrentHashMap<>();
    final Map<String, String> hs5WifiMap = new ConcurrentHashMap<>();
    final Map<String, IDPS> idpsMap = new ConcurrentHashMap<>();

    BtCommThreadEE btCommThreadEE;
    BtCommThread bg5Connection;
    UsbDeviceConnection bp3mConnection;
    UsbControl primaryUsbControl;
    UsbControl secondaryUsbControl;

    BleComm bleComm;
    IDPS bleIdps;
    BleConfig.UuidString uuidString;
    List<UUID> listUuid;
    String currentAddress;

    private final BtleCallback bleCallback = new ManagerBleCallback(this);
    private final DeviceBroadcastReceiver receiver = new DeviceBroadcastReceiver(this);
    private String udpHost;
    private int udpPort;
    private Timer udpTimer;
    private String connectingMac;
    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            String mac = connectingMac;
            connectingMac = null;
            if (mac != null) {
                String type = foundTypes.get(mac);
                connectionCallback.onConnectionStateChange(mac, type == null ? "" : type, 3);
            }
        }
    };
    private DevicesListener listener;
    private String key;
    private UsbDevice usbDevice;

    private final Map<String, String> foundTypes = new ConcurrentHashMap<>();
    private final Map<String, BluetoothDevice> foundClassic = new ConcurrentHashMap<>();
    private final Map<String, BluetoothDevice> foundLe = new ConcurrentHashMap<>();
    private final Map<String, String> eeMap = new ConcurrentHashMap<>();
    private final Map<String, BaseComm> comms = new ConcurrentHashMap<>();
    private final Map<String, DeviceControl> controls = new ConcurrentHashMap<>();
    private final Map<String, String> connected = new ConcurrentHashMap<>();

    private iHealthDevicesManager() {
    }

    public static iHealthDevicesManager getInstance() {
        return instance;
    }

    /** The MAC as the maps key it: without colons, upper case. */
    private static String key(String mac) {
        return mac.replace(":", "").toUpperCase(Locale.US);
    }

    /**
     * @param key      the key the monitors prove they hold when they identify
     * @param bleComm  the LE radio, or null
     */
    public void init(Context context, String key, BleComm bleComm, DevicesListener listener) {
        if (this.context != null) {
            try {
                this.context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // it was not registered any more
            }
        }
        this.context = context.getApplicationContext();
        this.key = key;
        this.bleComm = bleComm;
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.ellelor.msg.btdevicemanager.bt.bg5.ee");
        filter.addAction(iHealthDevicesIDPS.MSG_IHEALTH_DEVICE_IDPS);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction("com.android.example.USB_PERMISSION");
        filter.addAction("ihealth_base_comm_timeout");
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    /** Looks for the devices whose flags are set: Classic discovery, and an LE scan when there is a radio. */
    public void startDiscovery(int flags) {
        discoveryFlags = flags;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.startDiscovery();
        }
        if (bleComm != null) {
            bleComm.startScan(bleCallback);
        }
    }

    /** Searches Wi-Fi devices by UDP at host:port every two seconds until stopUdpSearchTimer. */
    public synchronized void startWifiDiscovery(String host, int port) {
        stopUdpSearchTimer();
        udpHost = host;
        udpPort = port;
        stopUDPSearch = false;
        udpTimer = new Timer();
        udpTimer.schedule(new UdpSearchTask(this), 0, 2000);
    }

    synchronized void stopUdpSearchTimer() {
        stopUDPSearch = true;
        if (udpTimer != null) {
            udpTimer.cancel();
            udpTimer = null;
        }
    }

    /** Sends one search request and hands each answer that comes within half a second on. */
    void startUdpSearch() throws IOException {
        ManagerUdpSearchCallback callback = new ManagerUdpSearchCallback(this);
        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setBroadcast(true);
            socket.setSoTimeout(500);
            byte[] request = "ELLELOR-SEARCH".getBytes("US-ASCII");
            socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(udpHost), udpPort));
            byte[] buf = new byte[512];
            while (true) {
                DatagramPacket answer = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(answer);
                } catch (SocketTimeoutException e) {
                    break;
                }
                if (answer.getLength() >= 17) {
                    callback.searchUdpNotify(Arrays.copyOf(buf, answer.getLength()));
                }
            }
        } finally {
            socket.close();
        }
    }

    /** A Wi-Fi device answered the search: {@code info} starts with its IPv4 address. */
    void scanCallBack(String mac, byte[] info) {
        String ip = (info[0] & 0xFF) + "." + (info[1] & 0xFF) + "." + (info[2] & 0xFF) + "." + (info[3] & 0xFF);
        hs5WifiMap.put(mac, ip);
        onDeviceFound(mac, "HS5", null, ip, null, 203);
    }

    /** An LE device was seen in a scan. */
    void scanCallBack(String mac, String type, BluetoothDevice device, String ip, UsbDevice usb, int kind) {
        foundLe.put(key(mac), device);
        onDeviceFound(mac, type, null, ip, usb, kind);
    }

    void onDeviceFound(String mac, String type, BluetoothDevice device, String ip, UsbDevice usb, int kind) {
        foundTypes.put(key(mac), type);
        if (device != null) {
            foundClassic.put(key(mac), device);
        }
        if (usb != null) {
            usbDevice = usb;
        }
        if (listener != null) {
            listener.onScanDevice(key(mac), type, kind);
        }
    }

    /** Connects a device found before: over LE when the scan found it, else over Bluetooth Classic. */
    public void connectDevice(String mac) {
        String k = key(mac);
        String type = foundTypes.get(k);
        BluetoothDevice le = foundLe.get(k);
        BluetoothDevice classic = foundClassic.get(k);
        if (le != null && bleComm != null) {
            connectingMac = k;
            handler.postDelayed(connectTimeout, 10000);
            bleComm.connect(le, bleCallback);
        } else if (classic != null) {
            new BtConnectThread(this, classic, type, eeMap.containsKey(k)).start();
        } else {
            connectionCallback.onConnectionStateChange(k, type == null ? "" : type, 3);
        }
    }

    /** The control of a connected device (an Am3Control, Am3sControl or Am4Control), or null. */
    public DeviceControl getDeviceControl(String mac) {
        return controls.get(key(mac));
    }

    /** The MACs and types of the connected devices. */
    public Map<String, String> getConnectedDevices() {
        return new java.util.HashMap<>(connected);
    }

    /** Keeps a new link and sets the device's control going: it identifies the device. */
    void addConnectedPeripheral(BaseComm comm, String mac, String name, boolean eeMode) {
        String k = key(mac);
        comms.put(k, comm);
        String type = foundTypes.get(k);
        if (type == null) {
            type = name == null ? "" : getDetailModelName(name);
        }
        if (type.equals("BG5") && comm instanceof BtCommThread) {
            bg5Connection = (BtCommThread) comm;
        }
        InsCallback insCallback = new InsCallback() {
            @Override
            public void onNotify(String mac, String type, String action, String message) {
                if (listener != null) {
                    listener.onDeviceNotify(mac, type, action, message);
                }
            }
        };
        DeviceControl control;
        if (type.equals("AM3")) {
            control = new Am3Control(comm, context, k, type, key, connectionCallback, insCallback);
        } else if (type.equals("AM3S")) {
            control = new Am3sControl(comm, context, k, type, key, connectionCallback, insCallback);
        } else if (type.equals("AM4")) {
            control = new Am4Control(comm, context, k, type, key, connectionCallback, insCallback);
        } else {
            return;
        }
        control.setCurrentMac(k);
        controls.put(k, control);
        control.init();
    }

    void onDeviceConnected(String mac, String type) {
        connected.put(key(mac), type);
    }

    void onDeviceDisconnected(String mac, String type) {
        String k = key(mac);
        connected.remove(k);
        controls.remove(k);
        comms.remove(k);
        hs5WifiMap.remove(k);
    }

    /** The identity of a device as JSON, or "" when it has not identified itself. */
    public String getDevicesIDPS(String mac) {
        IDPS idps = getIdps(mac);
        return idps == null ? "" : idps.toJson();
    }

    IDPS getIdps(String mac) {
        return idpsMap.get(key(mac));
    }

    /** The model name from a model number such as "AM4 11070". */
    String getDetailModelName(String modelNumber) {
        String m = modelNumber.trim();
        int space = m.indexOf(' ');
        return space < 0 ? m : m.substring(0, space);
    }

    /** The LE device answered: its connect no longer times out. */
    void clearConnectWait() {
        connectingMac = null;
        handler.removeCallbacks(connectTimeout);
    }

    /** Reads the next identity characteristic; once all are read, the LE device is kept as connected. */
    void getCharacteristicCallback() {
        if (listUuid != null && !listUuid.isEmpty()) {
            bleComm.readCharacteristic(key(currentAddress), listUuid.remove(0));
        } else if (bleIdps != null && listUuid != null) {
            IDPS idps = bleIdps;
            bleIdps = null;
            listUuid = null;
            idpsMap.put(key(idps.getAccessorySerialNumber()), idps);
            addConnectedPeripheral(bleComm, currentAddress, idps.getAccessoryModelNumber(), false);
        }
    }

    void setEE(String mac, String ee) {
        eeMap.put(key(mac), ee);
    }

    void setUsbDevice(UsbDevice device) {
        usbDevice = device;
        if (device == null && bp3mConnection != null) {
            bp3mConnection.close();
            bp3mConnection = null;
        }
    }

    /** The attached USB device whose product name names a BP3M, or null. */
    UsbDevice getBP3MDevice() {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usb == null) {
            return null;
        }
        for (UsbDevice d : usb.getDeviceList().values()) {
            if (d.getProductName() != null && d.getProductName().contains("BP3M")) {
                return d;
            }
        }
        return null;
    }

    /** Once the user let the app use the BP3M, opens it and reports it connected. */
    void handleUsbPermission() {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbDevice != null && usb != null && usb.hasPermission(usbDevice)) {
            bp3mConnection = usb.openDevice(usbDevice);
            if (bp3mConnection != null) {
                connectionCallback.onConnectionStateChange("000000000000", "BP3M", 1);
            }
        }
    }
}
