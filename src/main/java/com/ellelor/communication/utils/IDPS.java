package com.ellelor.communication.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's identity: protocol string, accessory name, versions, maker, model and serial number.
 */
public class IDPS {

    private String protoclString = "";
    private String accessoryName = "";
    private String accessoryFirmwareVersion = "";
    private String accessoryHardwareVersion = "";
    private String accessoryManufaturer = "";
    private String accessoryModelNumber = "";
    private String accessorySerialNumber = "";
    private String deviceType = "";
    private String deviceName = "";

    public void setProtoclString(String protoclString) {
        this.protoclString = protoclString;
    }

    public void setAccessoryName(String accessoryName) {
        this.accessoryName = accessoryName;
    }

    public void setAccessoryFirmwareVersion(String accessoryFirmwareVersion) {
        this.accessoryFirmwareVersion = accessoryFirmwareVersion;
    }

    public void setAccessoryHardwareVersion(String accessoryHardwareVersion) {
        this.accessoryHardwareVersion = accessoryHardwareVersion;
    }

    public void setAccessoryManufaturer(String accessoryManufaturer) {
        this.accessoryManufaturer = accessoryManufaturer;
    }

    public void setAccessoryModelNumber(String accessoryModelNumber) {
        this.accessoryModelNumber = accessoryModelNumber;
    }

    public String getAccessoryModelNumber() {
        return accessoryModelNumber;
    }

    public void setAccessorySerialNumber(String accessorySerialNumber) {
        this.accessorySerialNumber = accessorySerialNumber;
    }

    public String getAccessorySerialNumber() {
        return accessorySerialNumber;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** The fields as a JSON object, as getDevicesIDPS hands them to a caller. */
    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("protocolstring", protoclString);
            o.put("accessoryname", accessoryName);
            o.put("firmwareversion", accessoryFirmwareVersion);
            o.put("hardwareversion", accessoryHardwareVersion);
            o.put("manufacture", accessoryManufaturer);
            o.put("modenumber", accessoryModelNumber);
            o.put("serialnumber", accessorySerialNumber);
            o.put("devicetype", deviceType);
            o.put("devicename", deviceName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }
}
