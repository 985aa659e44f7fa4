package com.ellelor.communication.base.protocol;

import com.ellelor.communication.base.comm.BaseComm;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frames commands for one device and unframes its replies.
 * <p>
 * A frame is: header (0xB0 from the host, 0xA0 from the device), length (the count of the
 * product, command and payload bytes), product byte (the instruction set, e.g. 0xAA),
 * command byte, payload, and a checksum: the low byte of the sum of the product, command and
 * payload bytes. Replies go to the instruction set set last; bytes that don't make a valid frame
 * are dropped up to the next header.
 */
public class BaseCommProtocol {

    public static final int HEADER_HOST = 0xB0;
    public static final int HEADER_DEVICE = 0xA0;

    /** Receives the unframed replies of one device. */
    public interface InsSet {
        void haveNewData(int product, int command, byte[] payload);
    }

    private final BaseComm comm;
    private final String mac;
    private volatile InsSet insSet;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public BaseCommProtocol(BaseComm comm, String mac, InsSet insSet) {
        this.comm = comm;
        this.mac = mac;
        this.insSet = insSet;
        comm.addCommNotify(mac, this);
    }

    public void setInsSet(InsSet insSet) {
        this.insSet = insSet;
    }

    /** Frames a command from the host and sends it to the device. */
    public void packageData(int product, int command, byte[] payload) {
        comm.sendData(mac, frame(HEADER_HOST, product, command, payload));
    }

    public void disconnect() {
        comm.disconnect(mac);
    }

    public static byte[] frame(int header, int product, int command, byte[] payload) {
        byte[] out = new byte[payload.length + 5];
        out[0] = (byte) header;
        out[1] = (byte) (payload.length + 2);
        out[2] = (byte) product;
        out[3] = (byte) command;
        System.arraycopy(payload, 0, out, 4, payload.length);
        out[out.length - 1] = checksum(out, 2, payload.length + 2);
        return out;
    }

    public static byte checksum(byte[] data, int start, int count) {
        int sum = 0;
        for (int i = start; i < start + count; i++) {
            sum += data[i] & 0xFF;
        }
        return (byte) sum;
    }

    /**
     * Looks for a whole valid frame with the given header in {@code buf} from {@code start}.
     * Returns its start, -1 if none starts there yet (more bytes may come), or -2 if the byte at
     * {@code start} can't begin one.
     */
    public static int checkFrame(byte[] buf, int start, int count, int header) {
        if ((buf[start] & 0xFF) != header) {
            return -2;
        }
        if (count < 2) {
            return -1;
        }
        int length = buf[start + 1] & 0xFF;
        if (length < 2) {
            return -2;
        }
        if (count < length + 3) {
            return -1;
        }
        return checksum(buf, start + 2, length) == buf[start + 2 + length] ? start : -2;
    }

    /** Takes bytes the device sent; each whole frame goes to the instruction set. */
    public void unpackageData(byte[] data) {
        List<byte[]> frames = new ArrayList<>();
        synchronized (pending) {
            pending.write(data, 0, data.length);
            byte[] buf = pending.toByteArray();
            int pos = 0;
            while (pos < buf.length) {
                int found = checkFrame(buf, pos, buf.length - pos, HEADER_DEVICE);
                if (found == -1) {
                    break;
                }
                if (found == -2) {
                    pos++;
                    continue;
                }
                int length = buf[pos + 1] & 0xFF;
                frames.add(Arrays.copyOfRange(buf, pos + 2, pos + 2 + length));
                pos += length + 3;
            }
            pending.reset();
            pending.write(buf, pos, buf.length - pos);
        }
        // handed on outside the lock: an instruction set may send again while it handles a reply
        for (byte[] f : frames) {
            InsSet target = insSet;
            if (target != null) {
                target.haveNewData(f[0] & 0xFF, f[1] & 0xFF, Arrays.copyOfRange(f, 2, f.length));
            }
        }
    }
}
