package com.ellelor.communication.base.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.ellelor.communication.base.comm.BaseCommCallback;

import java.io.IOException;

/**
 * The link of a BG5 paired with its PIN (EE mode).
 */
public class BtCommThreadEE extends BtCommThread {

    public BtCommThreadEE(Context context, BluetoothDevice device, BluetoothSocket socket,
                          BaseCommCallback callback) throws IOException {
        super(context, device, "BG5", socket, callback);
    }
}
