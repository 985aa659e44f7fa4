package com.ellelor.communication.base.ble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The UUIDs of the activity monitors' LE service, and of the identity characteristics read
 * after connecting (the standard Device Information ones, and the protocol string).
 */
public class BleConfig {

    static final String AM3S_SERVICE = "636f6d2e-6a69-7561-6e2e-414d56313100";
    static final String AM4_SERVICE = "636f6d2e-6a69-7561-6e2e-414d56313200";

    /** The UUIDs one device uses, as strings; listUuid is the identity characteristics to read. */
    public static class UuidString {
        public String BLE_SERVICE;
        public String BLE_TRANSMIT;
        public String BLE_RECEIVE;
        public final String BLE_IDPS_INFO = "0000180a-0000-1000-8000-00805f9b34fb";
        public final String PROTOCOL_STRING = "0000ff01-0000-1000-8000-00805f9b34fb";
        public final String ACCESSORY_NAME = "00002a00-0000-1000-8000-00805f9b34fb";
        public final String ACCESSORY_MODEL = "00002a24-0000-1000-8000-00805f9b34fb";
        public final String ACCESSORY_SERIAL = "00002a25-0000-1000-8000-00805f9b34fb";
        public final String ACCESSORY_FIRMWARE_VERSION = "00002a26-0000-1000-8000-00805f9b34fb";
        public final String ACCESSORY_HARDWARE_VERSION = "00002a27-0000-1000-8000-00805f9b34fb";
        public final String ACCESSORY_MANUFA = "00002a29-0000-1000-8000-00805f9b34fb";
        public List<UUID> listUuid;
    }

    /**
     * The UUIDs for the service among {@code gattServices} (UUIDs or their strings) that is
     * known; its transmit and receive characteristics end in 1 and 2 where the service ends in 0.
     */
    public static UuidString getUuidString(List gattServices) {
        UuidString u = new UuidString();
        u.BLE_SERVICE = AM4_SERVICE;
        for (Object service : gattServices) {
            String s = service.toString().toLowerCase(java.util.Locale.US);
            if (s.equals(AM3S_SERVICE) || s.equals(AM4_SERVICE)) {
                u.BLE_SERVICE = s;
            }
        }
        String base = u.BLE_SERVICE.substring(0, u.BLE_SERVICE.length() - 1);
        u.BLE_TRANSMIT = base + "1";
        u.BLE_RECEIVE = base + "2";
        u.listUuid = new ArrayList<>();
        for (String s : Arrays.asList(u.PROTOCOL_STRING, u.ACCESSORY_NAME, u.ACCESSORY_FIRMWARE_VERSION,
                u.ACCESSORY_HARDWARE_VERSION, u.ACCESSORY_MANUFA, u.ACCESSORY_MODEL, u.ACCESSORY_SERIAL)) {
            u.listUuid.add(UUID.fromString(s));
        }
        return u;
    }
}
