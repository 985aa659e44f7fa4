/*
 * Checks the byte framing that BaseCommProtocol puts around commands and takes off replies,
 * through a link that only records what is sent. packageData hands one finished frame to sendData,
 * which appends it to sent. unpackageData takes raw bytes, possibly in pieces, and passes each
 * accepted frame to the InsSet callback, which stores it in heard. The tests build frames with the
 * static frame helper and feed them back in, whole, split, or mixed with noise.
 */
package com.ellelor.communication.base.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ellelor.communication.base.comm.BaseComm;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseCommProtocolTest {

    /**
     * Each frame passed to sendData, in order of sending; sent.get(0) is the first frame.
     */
    private final List<byte[]> sent = new ArrayList<>();
    private final List<int[]> heard = new ArrayList<>();

    private final BaseComm link = new BaseComm() {
        @Override
        public void sendData(String mac, byte[] data) {
            sent.add(data);
        }

        @Override
        public void addCommNotify(String mac, BaseCommProtocol protocol) {
        }

        @Override
        public void disconnect(String mac) {
        }
    };

    /**
     * One protocol object for all tests, bound to the recording link and a fixed MAC; its callback
     * turns every accepted frame into a row of heard.
     */
    private final BaseCommProtocol protocol = new BaseCommProtocol(link, "8CDE52000001", new BaseCommProtocol.InsSet() {
        @Override
        public void haveNewData(int product, int command, byte[] payload) {
            // Row layout is product, command, then the payload bytes, so a payload of n bytes
            // gives a row of n + 2 ints.
            int[] row = new int[payload.length + 2];
            row[0] = product;
            row[1] = command;
            for (int i = 0; i < payload.length; i++) {
                // Masking with 0xFF keeps a byte such as 0xB4 at 180 rather than -76, so rows
                // compare against unsigned values.
                row[i + 2] = payload[i] & 0xFF;
            }
            heard.add(row);
        }
    });

    @Test
    public void framesHeaderLengthProductCommandPayloadAndChecksum() {
        // In the expected frame, the length byte 6 counts product, command and the four payload
        // bytes; it leaves out the header, itself and the checksum.
        protocol.packageData(0xAA, 0xA3, new byte[]{0, 0, 0, 7});
        // checksum: 0xAA + 0xA3 + 0x07 = 0x154, low byte 0x54
        assertArrayEquals(new byte[]{(byte) 0xB0, 6, (byte) 0xAA, (byte) 0xA3, 0, 0, 0, 7, 0x54}, sent.get(0));
    }

    @Test
    public void frameSplitOverTwoReadsIsJoined() {
        byte[] frame = BaseCommProtocol.frame(BaseCommProtocol.HEADER_DEVICE, 0xAA, 0xB4, new byte[]{0, 80});
        // Only header, length and product arrive, so no frame is complete and nothing may be
        // reported yet; the protocol must keep these bytes for the next call.
        protocol.unpackageData(Arrays.copyOf(frame, 3));
        assertEquals(0, heard.size());
        // The remaining bytes complete the frame buffered from the previous call, giving exactly
        // one row.
        protocol.unpackageData(Arrays.copyOfRange(frame, 3, frame.length));
        assertArrayEquals(new int[]{0xAA, 0xB4, 0, 80}, heard.get(0));
    }

    @Test
    public void noiseBadChecksumsAndHostFramesAreDropped() {
        byte[] bad = BaseCommProtocol.frame(BaseCommProtocol.HEADER_DEVICE, 0xAA, 0xA2, new byte[]{1, 2, 3, 4});
        // Raising the last byte by one breaks only the checksum, so the frame is otherwise well
        // formed.
        bad[bad.length - 1]++;
        byte[] host = BaseCommProtocol.frame(BaseCommProtocol.HEADER_HOST, 0xAA, 0xA6, new byte[0]);
        byte[] good = BaseCommProtocol.frame(BaseCommProtocol.HEADER_DEVICE, 0xAA, 0xA6, new byte[]{2});
        // Three noise bytes come first, followed by the bad, host and good frames back to back in
        // a single read.
        byte[] all = new byte[3 + bad.length + host.length + good.length];
        all[0] = 0x13;
        all[1] = (byte) 0xA0; // a header with a length too short for a frame
        all[2] = 1;
        System.arraycopy(bad, 0, all, 3, bad.length);
        System.arraycopy(host, 0, all, 3 + bad.length, host.length);
        System.arraycopy(good, 0, all, 3 + bad.length + host.length, good.length);
        // Of everything fed in, only the last frame may reach the callback; the protocol must
        // resynchronise after the noise and the rejected frames.
        protocol.unpackageData(all);
        assertEquals(1, heard.size());
        assertArrayEquals(new int[]{0xAA, 0xA6, 2}, heard.get(0));
    }
}
