/*
 * Reads audio in chunkSize pieces from the shared recorder and passes each to TunnerThread by
 * size: 128-byte reads go to handleShortChunk, 1024-byte reads go to handleLongChunk, and other
 * sizes are dropped. It runs until isRecording turns false or stopRequested is set.
 */
package com.ellelor.androidbg.audio;

import android.media.AudioRecord;

final class AudioDispatchThread extends Thread {
    private TunnerThread tunnerThread;

    public AudioDispatchThread(TunnerThread tunnerThread) {
        super();
        this.tunnerThread = tunnerThread;
    }

    @Override
    public final void run() {
        super.run();
        try {
            if (tunnerThread.audioRecord == null || tunnerThread.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return;
            }
            tunnerThread.audioRecord.startRecording();
            while (tunnerThread.isRecording) {
                byte[] mbuffer = new byte[tunnerThread.chunkSize];
                if (tunnerThread.audioRecord.read(mbuffer, 0, tunnerThread.chunkSize) > 0) {
                    int length = mbuffer.length;
                    // length is the array size set by chunkSize, so the same handler runs for the
                    // whole loop.
                    if (length == 128) {
                        tunnerThread.handleShortChunk(mbuffer);
                    } else if (length == 1024) {
                        tunnerThread.handleLongChunk(mbuffer);
                    }
                }
                // stopRequested is checked after each read, so the loop ends once the current read
                // returns.
                if (tunnerThread.stopRequested) {
                    break;
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
