package com.ellelor.communication.ins;

/**
 * The broadcast that carries a device's identity once it has identified itself.
 */
public class iHealthDevicesIDPS {

    public static final String MSG_IHEALTH_DEVICE_IDPS = "com.ellelor.msg.device.idps";
}
