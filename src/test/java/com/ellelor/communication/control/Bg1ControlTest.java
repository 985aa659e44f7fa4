/*
 * Tests Bg1Control's audio wake-up check under Robolectric's audio shadows. The control plays a
 * signal on an AudioTrack. Each write reaches the meter listener, which records the music-stream
 * volume and, if meterAnswers is set, loads a modulated reply into Mic. The TunnerThread reads Mic
 * through ShadowAudioRecord. connect runs asynchronously, so the test polls isChecking before
 * reading isReady and the volumes.
 */
package com.ellelor.communication.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ellelor.androidbg.audio.TunnerThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class Bg1ControlTest {

    /** The microphone: quiet, except for what the meter says. */
    private static final class Mic implements ShadowAudioRecord.AudioRecordSource {
        /**
         * The current signal and the read position in it; once the position reaches the end, reads
         * return zeros as silence.
         */
        private byte[] said = new byte[0];
        private int at;

        /**
         * Replaces the signal and rewinds to its start; synchronized with the reader, since the
         * listener loads it while the recording side reads.
         */
        synchronized void say(byte[] signal) {
            said = signal;
            at = 0;
        }

        @Override
        public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
            for (int i = 0; i < size; i++) {
                data[offset + i] = at < said.length ? said[at++] : 0;
            }
            return size;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    private final Mic mic = new Mic();
    /**
     * Written from the audio-write callback while the test thread reads it, hence a copy-on-write
     * list.
     */
    private final List<Integer> playVolumes = new CopyOnWriteArrayList<>();
    private boolean meterAnswers;
    private final ShadowAudioTrack.OnAudioDataWrittenListener meter = (track, data, format) -> {
        playVolumes.add(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        if (meterAnswers) {
            // The reply is built with TunnerThread's own modulate, so the receiving TunnerThread
            // can demodulate it.
            mic.say(TunnerThread.modulate(new byte[]{0x5A, 0x01, 0x02}));
        }
    };
    private Bg1Control control;

    @Before
    public void setUp() {
        // Volume starts at 5 so the tests can see it raised for playback and put back afterwards.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ShadowAudioRecord.setSource(mic);
        ShadowAudioTrack.addAudioDataListener(meter);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 8192);
        // A receiving TunnerThread on the shadowed record, with a 1024 buffer and a listener that
        // ignores messages.
        control = new Bg1Control(context, new TunnerThread(record, TunnerThread.MODE_RECEIVE, 1024, message -> { }));
    }

    @After
    public void tearDown() {
        // The audio source and listener are registered on static shadow classes, so they are
        // removed here or they would carry into later tests.
        control.disconnect();
        ShadowAudioTrack.removeAudioDataListener(meter);
        ShadowAudioRecord.clearSource();
    }

    /**
     * Polls isChecking for at most 500 × 10 ms, about 5 s, then requires the check to have
     * finished.
     */
    private void connect() throws InterruptedException {
        control.connect();
        for (int i = 0; i < 500 && control.isChecking(); i++) {
            Thread.sleep(10);
        }
        assertFalse(control.isChecking());
    }

    @Test
    public void meterThatAnswersTheWakeSignalIsReady() throws Exception {
        meterAnswers = true;
        connect();
        assertTrue(control.isReady());
        // The wake signal played at volume 15, while the stream is back at 5 once checking ends.
        assertEquals(15, (int) playVolumes.get(0));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void silentMeterIsNotReady() throws Exception {
        connect();
        // With no answer there is exactly one write, so the signal is not retried.
        assertEquals(1, playVolumes.size());
        assertFalse(control.isReady());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
