/*
 * Reads microphone audio from the TunnerThread's AudioRecord in a loop and feeds a two-chunk
 * sliding window to its buffered decoder, sending any decoded message of three or more bytes to
 * msgSubject. It works through shared TunnerThread fields: isRecording and stopRequested end the
 * loop, firstBuffer marks the priming step, and mBufferAll holds the window.
 */
package com.ellelor.androidbg.audio;

import android.media.AudioRecord;

final class AudioDecodeThread extends Thread {
    private TunnerThread tunnerThread;

    public AudioDecodeThread(TunnerThread tunnerThread) {
        super();
        this.tunnerThread = tunnerThread;
    }

    @Override
    public final void run() {
        super.run();
        try {
            // Without an initialized recorder nothing is read and the thread ends at once.
            if (tunnerThread.audioRecord == null || tunnerThread.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return;
            }
            tunnerThread.audioRecord.startRecording();
            while (tunnerThread.isRecording) {
                byte[] mbuffer = new byte[tunnerThread.bufferSize];
                if (tunnerThread.audioRecord.read(mbuffer, 0, tunnerThread.bufferSize) > 0) {
                    int length = mbuffer.length;
                    // length is the array size, i.e. bufferSize, not the count read, so this path
                    // runs only when bufferSize is 1024.
                    if (length == 1024 && !tunnerThread.firstBuffer) {
                        // Slides the window: the older half is dropped, the previous chunk moves
                        // to bytes 0–1023 and the new one fills 1024–2047, so mBufferAll must hold
                        // at least 2048 bytes. After chunks A, B and C arrive, the window is B
                        // then C.
                        System.arraycopy(tunnerThread.mBufferAll, 1024, tunnerThread.mBufferAll, 0, 1024);
                        System.arraycopy(mbuffer, 0, tunnerThread.mBufferAll, 1024, 1024);
                        byte[] receivedData = tunnerThread.decodeBuffered(tunnerThread.mBufferAll);//在此区域解码数据2
                        if (receivedData != null && receivedData.length >= 3) {
                            tunnerThread.msgSubject.notifyBytes(receivedData);
                            tunnerThread.receiveOrder = null;
                        }
                    } else if (length == 1024) {
                        // The first chunk only fills the second half; nothing is decoded until a
                        // second chunk completes the window.
                        System.arraycopy(mbuffer, 0, tunnerThread.mBufferAll, 1024, 1024);
                        tunnerThread.setFirstBuffer(false);
                    }
                }
                if (tunnerThread.stopRequested) {
                    break;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
