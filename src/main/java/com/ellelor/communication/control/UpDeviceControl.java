package com.ellelor.communication.control;

import com.ellelor.communication.utils.FirmWare;

import java.util.List;

/**
 * A control whose device takes firmware upgrades over the same link.
 */
public interface UpDeviceControl {

    void borrowComm();

    void returnComm();

    boolean isUpgradeState();

    void judgUpgrade();

    void setInformation(List info);

    void setData(FirmWare firmWare, List data);

    void startUpgrade();

    void stopUpgrade();
}
