/*
 * Runs the same capture loop as the buffered decoder but with decodeReceived: each 1024-byte read
 * goes into the second half of mBufferAll after the older half shifts forward. The 2048-byte
 * window is then decoded, and messages of three or more bytes are sent to msgSubject. An
 * IllegalStateException from the recorder is not caught here and ends the thread.
 */
package com.ellelor.androidbg.audio;

import android.media.AudioRecord;

final class AudioReceiveThread extends Thread {
    private TunnerThread tunnerThread;

    public AudioReceiveThread(TunnerThread tunnerThread) {
        super();
        this.tunnerThread = tunnerThread;
    }

    @Override
    public final void run() {
        super.run();
        if (tunnerThread.audioRecord == null || tunnerThread.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            return;
        }
        tunnerThread.audioRecord.startRecording();
        while (tunnerThread.isRecording) {
            byte[] mbuffer = new byte[tunnerThread.bufferSize];
            if (tunnerThread.audioRecord.read(mbuffer, 0, tunnerThread.bufferSize) > 0) {
                int length = mbuffer.length;
                // Runs only when bufferSize is 1024, since length is the array's size.
                if (length == 1024) {//只处理1024
                    if (!tunnerThread.firstBuffer) {
                        System.arraycopy(tunnerThread.mBufferAll, 1024, tunnerThread.mBufferAll, 0, 1024);
                        System.arraycopy(mbuffer, 0, tunnerThread.mBufferAll, 1024, 1024);
                        byte[] receivedData = tunnerThread.decodeReceived(tunnerThread.mBufferAll);//在此区域解码数据1
                        if (receivedData != null && receivedData.length >= 3) {
                            tunnerThread.msgSubject.notifyBytes(receivedData);
                            // receiveOrder is reset after each published message.
                            tunnerThread.receiveOrder = null;
                        }
                    } else {
                        // The very first chunk is decoded alone and the result discarded. It is
                        // then stored as the newer half, so the next read forms a full window.
                        tunnerThread.decodeReceived(mbuffer);
                        System.arraycopy(mbuffer, 0, tunnerThread.mBufferAll, 1024, 1024);
                        tunnerThread.setFirstBuffer(false);
                    }
                }
            }
            if (tunnerThread.stopRequested) {
                break;
            }
        }
    }
}
