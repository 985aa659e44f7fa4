/*
 * Feeds replies straight into AaInsSet's protocol and checks which ones become errors. Short,
 * unknown and foreign-product frames are sent; each error_am result carries the command byte as
 * the code: 0xA2 = 162, 0xAC = 172 and 0x7E = 126. The frame with product 0xF0 produces no result.
 */
package com.ellelor.communication.ins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellelor.communication.base.comm.BaseComm;
import com.ellelor.communication.base.comm.BaseCommCallback;
import com.ellelor.communication.base.protocol.BaseCommProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AaInsSetTest {

    @Test
    public void shortAndUnknownRepliesAreReportedAsErrors() {
        final List<String> results = new ArrayList<>();
        // The link drops everything sent, so the only traffic is the replies fed in below.
        BaseComm silent = new BaseComm() {
            @Override
            public void sendData(String mac, byte[] data) {
            }

            @Override
            public void addCommNotify(String mac, BaseCommProtocol protocol) {
            }

            @Override
            public void disconnect(String mac) {
            }
        };
        BaseCommCallback states = new BaseCommCallback() {
            @Override
            public void onConnectionStateChange(String mac, String type, int state) {
            }
        };
        AaInsSet set = new AaInsSet(silent, null, "8CDE52000001", "AM4", "k3y", states,
                (mac, type, action, message) -> results.add(action + " " + message));
        BaseCommProtocol protocol = set.getBaseCommProtocol();

        // a user id needs 4 bytes; an activity record 9
        protocol.unpackageData(BaseCommProtocol.frame(BaseCommProtocol.HEADER_DEVICE, 0xAA, 0xA2, new byte[]{1}));
        protocol.unpackageData(BaseCommProtocol.frame(BaseCommProtocol.HEADER_DEVICE, 0xAA, 0xAC, new byte[]{26, 12, 17}));
        // 0x7E is a command with no handler in this set, even with an empty payload.
        protocol.unpackageData(BaseCommProtocol.frame(BaseCommProtocol.HEADER_DEVICE, 0xAA, 0x7E, new byte[0]));
        // another instruction set's reply is not this set's to read
        protocol.unpackageData(BaseCommProtocol.frame(BaseCommProtocol.HEADER_DEVICE, 0xF0, 0x01, new byte[0]));
        // Results are posted to the main looper and only appear in the list after it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Four frames but three results: the 0xF0 frame is ignored rather than reported.
        assertEquals(3, results.size());
        assertEquals("error_am {\"error\":162}", results.get(0));
        assertEquals("error_am {\"error\":172}", results.get(1));
        assertEquals("error_am {\"error\":126}", results.get(2));
    }
}
