package com.ellelor.communication.base.wifi;

/**
 * Told of each answer to a Wi-Fi device search.
 */
public abstract class UdpSearchCallback {

    public abstract void searchUdpNotify(byte[] msgData);
}
