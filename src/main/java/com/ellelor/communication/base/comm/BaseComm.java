package com.ellelor.communication.base.comm;

import com.ellelor.communication.base.protocol.BaseCommProtocol;

/**
 * A link to one or more devices: it sends frames to a device and hands what the device sends to
 * the protocol registered for its MAC.
 */
public interface BaseComm {

    void sendData(String mac, byte[] data);

    void addCommNotify(String mac, BaseCommProtocol protocol);

    void disconnect(String mac);
}
