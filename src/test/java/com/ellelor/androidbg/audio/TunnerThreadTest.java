/*
 * Robolectric tests of TunnerThread's decoding: each feeds a synthetic microphone signal through
 * ShadowAudioRecord, runs the thread briefly in one mode and chunk size, and checks the payloads
 * it handed to its callback. Signals are built with TunnerThread.modulate and padded with silence,
 * covering a message split across reads, a damaged message followed by a good one, and reads
 * smaller than a block.
 */
package com.ellelor.androidbg.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TunnerThreadTest {

    /**
     * Decoded payloads from the tunner's callback; a copy-on-write list so that additions from the
     * running tunner show up in the test thread's reads.
     */
    private final List<byte[]> messages = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Clears the shadow's audio source so that one test's signal does not feed the next.
        ShadowAudioRecord.clearSource();
    }

    /** The microphone hears {@code signal}, then quiet. */
    private static void hear(final byte[] signal) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int pos;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Past the end of the signal the microphone gives silence; pos counts bytes
                    // handed out across all calls.
                    data[offset + i] = pos < signal.length ? signal[pos] : 0;
                    pos++;
                }
                // Always reports a full read, so the recorder never sees a short or failed read.
                return size;
            }
        });
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /** Samples of one byte's pulses. */
    private static int width(int b) {
        int w = 0;
        for (int i = 0; i < 8; i++) {
            // Each bit adds two halves of ONE_HALF or ZERO_HALF samples; for 3 the two low bits
            // use ONE_HALF and the other six ZERO_HALF.
            w += 2 * (((b >> i) & 1) == 1 ? TunnerThread.ONE_HALF : TunnerThread.ZERO_HALF);
        }
        return w;
    }

    private void listen(int mode, int chunkSize) throws InterruptedException {
        // 44100 Hz mono 16-bit PCM with an 8192-byte buffer; under Robolectric its data comes from
        // the source set by hear.
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 8192);
        TunnerThread tunner = new TunnerThread(record, mode, chunkSize, messages::add);
        tunner.start();
        // The assertions rely on decoding finishing within these 300 ms; the thread is then
        // stopped and given up to 2 s to end.
        Thread.sleep(300);
        tunner.stopTunner();
        tunner.join(2000);
    }

    @Test
    public void messageAcrossTwoReadsIsDecodedOnce() throws Exception {
        byte[] message = TunnerThread.modulate(new byte[]{0x12, 0x34, 0x56, 0x78});
        // the first block only seeds the window; the message starts 300 bytes before the third block
        hear(concat(new byte[2048 - 300], message));
        listen(TunnerThread.MODE_RECEIVE, 1024);
        assertEquals(1, messages.size());
        assertArrayEquals(new byte[]{0x12, 0x34, 0x56, 0x78}, messages.get(0));
    }

    @Test
    public void damagedMessageIsDroppedAndTheNextOneKept() throws Exception {
        // payload {1, 2, 3} followed by the CRC of {1, 2, 4}
        byte[] a = TunnerThread.modulate(new byte[]{1, 2, 3});
        byte[] c = TunnerThread.modulate(new byte[]{1, 2, 4});
        // Sample offset where the final payload byte starts; a and c match up to there, so one
        // offset serves both, and doubling turns samples into bytes since each 16-bit sample takes
        // two.
        int lastByte = 16 + 2 * TunnerThread.SYNC_HALF + width(3) + width(1) + width(2);
        byte[] damaged = concat(Arrays.copyOf(a, 2 * (lastByte + width(3))),
                Arrays.copyOfRange(c, 2 * (lastByte + width(4)), c.length));
        // Quiet blocks before and between keep the two messages apart; only the intact {4, 5, 6}
        // may come out.
        hear(concat(new byte[1024], damaged, new byte[1024], TunnerThread.modulate(new byte[]{4, 5, 6})));
        listen(TunnerThread.MODE_DECODE, 1024);
        assertEquals(1, messages.size());
        assertArrayEquals(new byte[]{4, 5, 6}, messages.get(0));
    }

    @Test
    public void shortReadsAreGatheredIntoBlocks() throws Exception {
        // The message starts at byte 1500, which is 11 times 128 plus 92, so it begins partway
        // through a 128-byte read.
        hear(concat(new byte[1500], TunnerThread.modulate(new byte[]{9, 8, 7, 6, 5, 4})));
        listen(TunnerThread.MODE_DISPATCH, 128);
        assertEquals(1, messages.size());
        assertArrayEquals(new byte[]{9, 8, 7, 6, 5, 4}, messages.get(0));
    }
}
