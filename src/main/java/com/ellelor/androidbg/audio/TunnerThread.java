package com.ellelor.androidbg.audio;

import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Listens to the glucometer's audio signal and hands each message decoded from it on.
 * <p>
 * The signal is 16-bit little-endian mono PCM of square pulses: a high half and a low half each.
 * A message starts with a sync pulse (halves of 12 samples); each bit follows as one pulse, MSB
 * first: halves of 2 samples for 1, of 3 for 0. The bytes are: payload length (1 to 6), payload,
 * and a CRC of the length and payload bytes ({@link CrcCheck}, high byte first). Quiet samples
 * (under the threshold) end a pulse. Blocks of 1024 bytes are read; the decoders look at a sliding
 * window of the last two, and report a message only when it ends in the newer block, so a
 * message is reported once even when both windows hold it.
 * <p>
 * Modes: {@link #MODE_RECEIVE} (AudioReceiveThread), {@link #MODE_DECODE} (AudioDecodeThread)
 * and {@link #MODE_DISPATCH} (AudioDispatchThread, reads of chunkSize bytes).
 */
public class TunnerThread extends Thread {

    /** Told of each decoded message's payload. */
    public interface MsgSubject {
        void notifyBytes(byte[] message);
    }

    public static final int MODE_RECEIVE = 0;
    public static final int MODE_DECODE = 1;
    public static final int MODE_DISPATCH = 2;

    static final int THRESHOLD = 2000;
    static final int AMPLITUDE = 16000;
    static final int SYNC_HALF = 12;
    static final int ONE_HALF = 2;
    static final int ZERO_HALF = 3;
    static final int MAX_PAYLOAD = 6;

    final AudioRecord audioRecord;
    final int bufferSize = 1024;
    final int chunkSize;
    final byte[] mBufferAll = new byte[2048];
    final MsgSubject msgSubject;
    private final int mode;
    private final ByteArrayOutputStream shortChunks = new ByteArrayOutputStream();
    volatile boolean isRecording = true;
    volatile boolean stopRequested;
    volatile boolean firstBuffer = true;
    /** The code sent last whose answer is awaited; cleared when a message comes. */
    volatile String receiveOrder;

    /** @param chunkSize the read size of MODE_DISPATCH: 128 or 1024 */
    public TunnerThread(AudioRecord audioRecord, int mode, int chunkSize, MsgSubject msgSubject) {
        this.audioRecord = audioRecord;
        this.mode = mode;
        this.chunkSize = chunkSize;
        this.msgSubject = msgSubject;
    }

    /** Runs the mode's reading thread until stopTunner, then stops recording. */
    @Override
    public void run() {
        Thread reader = mode == MODE_DECODE ? new AudioDecodeThread(this)
                : mode == MODE_DISPATCH ? new AudioDispatchThread(this) : new AudioReceiveThread(this);
        reader.start();
        try {
            reader.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
    }

    public void stopTunner() {
        stopRequested = true;
        isRecording = false;
    }

    public void setReceiveOrder(String order) {
        receiveOrder = order;
    }

    public String getReceiveOrder() {
        return receiveOrder;
    }

    void setFirstBuffer(boolean firstBuffer) {
        this.firstBuffer = firstBuffer;
    }

    /** Short reads are gathered into blocks of 1024 bytes. */
    void handleShortChunk(byte[] chunk) {
        shortChunks.write(chunk, 0, chunk.length);
        if (shortChunks.size() >= 1024) {
            byte[] all = shortChunks.toByteArray();
            shortChunks.reset();
            shortChunks.write(all, 1024, all.length - 1024);
            handleLongChunk(Arrays.copyOf(all, 1024));
        }
    }

    void handleLongChunk(byte[] block) {
        if (firstBuffer) {
            System.arraycopy(block, 0, mBufferAll, 1024, 1024);
            setFirstBuffer(false);
            return;
        }
        System.arraycopy(mBufferAll, 1024, mBufferAll, 0, 1024);
        System.arraycopy(block, 0, mBufferAll, 1024, 1024);
        byte[] message = decodeBuffered(mBufferAll);
        if (message != null && message.length >= 3) {
            msgSubject.notifyBytes(message);
            receiveOrder = null;
        }
    }

    byte[] decodeBuffered(byte[] window) {
        return decodeReceived(window);
    }

    /**
     * The first valid message in {@code pcm} that ends in its last 1024 bytes, or null.
     */
    byte[] decodeReceived(byte[] pcm) {
        int samples = pcm.length / 2;
        int newFrom = Math.max(0, samples - 512);
        // runs of one level: level, length, end (exclusive)
        List<int[]> runs = new ArrayList<>();
        int level = 0;
        int start = 0;
        for (int i = 0; i <= samples; i++) {
            int l;
            if (i == samples) {
                l = 2;
            } else {
                int s = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
                l = s > THRESHOLD ? 1 : s < -THRESHOLD ? -1 : 0;
            }
            if (l != level) {
                if (i > start) {
                    runs.add(new int[]{level, i - start, i});
                }
                level = l;
                start = i;
            }
        }
        for (int r = 0; r + 1 < runs.size(); r++) {
            int[] high = runs.get(r);
            int[] low = runs.get(r + 1);
            if (high[0] == 1 && low[0] == -1 && high[1] >= 9 && low[1] >= 9) {
                byte[] message = readMessage(runs, r + 2, newFrom);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    private static byte[] readMessage(List<int[]> runs, int from, int newFrom) {
        int[] bytes = new int[MAX_PAYLOAD + 3];
        int count = 0;
        int needed = 3;
        int bit = 0;
        int value = 0;
        int end = 0;
        for (int r = from; r + 1 < runs.size() && count < needed; r += 2) {
            int[] high = runs.get(r);
            int[] low = runs.get(r + 1);
            if (high[0] != 1 || low[0] != -1) {
                return null;
            }
            int sum = high[1] + low[1];
            if (sum < 3 || sum > 8) {
                return null;
            }
            value = (value << 1) | (sum < 5 ? 1 : 0);
            end = low[2];
            if (++bit == 8) {
                bytes[count++] = value;
                if (count == 1) {
                    if (value < 1 || value > MAX_PAYLOAD) {
                        return null;
                    }
                    needed = value + 3;
                }
                bit = 0;
                value = 0;
            }
        }
        if (count < needed || end <= newFrom) {
            return null;
        }
        int n = bytes[0];
        int crc = new CrcCheck(Arrays.copyOf(bytes, n + 1)).getCRCValue();
        if (crc != ((bytes[n + 1] << 8) | bytes[n + 2])) {
            return null;
        }
        byte[] payload = new byte[n];
        for (int i = 0; i < n; i++) {
            payload[i] = (byte) bytes[i + 1];
        }
        return payload;
    }

    /** The signal of one message (1 to 6 payload bytes), with quiet before and after. */
    public static byte[] modulate(byte[] payload) {
        int[] bytes = new int[payload.length + 3];
        bytes[0] = payload.length;
        for (int i = 0; i < payload.length; i++) {
            bytes[i + 1] = payload[i] & 0xFF;
        }
        int crc = new CrcCheck(Arrays.copyOf(bytes, payload.length + 1)).getCRCValue();
        bytes[payload.length + 1] = (crc >> 8) & 0xFF;
        bytes[payload.length + 2] = crc & 0xFF;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        quiet(out, 16);
        pulse(out, SYNC_HALF);
        for (int b : bytes) {
            for (int i = 7; i >= 0; i--) {
                pulse(out, ((b >> i) & 1) == 1 ? ONE_HALF : ZERO_HALF);
            }
        }
        quiet(out, 16);
        return out.toByteArray();
    }

    private static void pulse(ByteArrayOutputStream out, int half) {
        for (int i = 0; i < 2 * half; i++) {
            int s = i < half ? AMPLITUDE : -AMPLITUDE;
            out.write(s & 0xFF);
            out.write((s >> 8) & 0xFF);
        }
    }

    private static void quiet(ByteArrayOutputStream out, int samples) {
        for (int i = 0; i < 2 * samples; i++) {
            out.write(0);
        }
    }
}
