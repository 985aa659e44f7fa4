package com.ellelor.communication.base.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A Bluetooth Classic link over a connected socket: it reads what the device sends and hands it
 * to the registered protocol, and writes the frames given to sendData. When the link ends, the
 * callback is told (state 2); an I/O error also raises {@link #ioException}.
 */
public class BtCommThread extends Thread implements BaseComm {

    /** Set when a link failed on an I/O error; shared by all links. */
    public static volatile boolean ioException = false;

    private final BluetoothSocket socket;
    private final InputStream in;
    private final OutputStream out;
    private final String mac;
    private final String model;
    private final BaseCommCallback callback;
    private volatile BaseCommProtocol protocol;
    private volatile boolean closed;

    public BtCommThread(Context context, BluetoothDevice device, String model, BluetoothSocket socket,
                        BaseCommCallback callback) throws IOException {
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
        this.mac = device.getAddress().replace(":", "");
        this.model = model;
        this.callback = callback;
    }

    @Override
    public void run() {
        byte[] buf = new byte[1024];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                BaseCommProtocol p = protocol;
                if (p != null) {
                    p.unpackageData(Arrays.copyOf(buf, n));
                }
            }
        } catch (IOException e) {
            if (!closed) {
                ioException = true;
            }
        }
        close();
        callback.onConnectionStateChange(mac, model, 2);
    }

    @Override
    public void sendData(String mac, byte[] data) {
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            ioException = true;
            close();
        }
    }

    @Override
    public void addCommNotify(String mac, BaseCommProtocol protocol) {
        this.protocol = protocol;
    }

    @Override
    public void disconnect(String mac) {
        close();
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
