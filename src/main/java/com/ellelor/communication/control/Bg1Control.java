package com.ellelor.communication.control;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ellelor.androidbg.audio.TunnerThread;
import com.ellelor.communication.utils.ByteBufferUtil;

/**
 * The audio-jack glucometer's control. It plays codes to the meter on the music stream, at full
 * volume while they play, and listens for the answers through its TunnerThread (started on a
 * worker thread of its own). A code is a hex string of 1 to 6 bytes, sent in the signal that
 * TunnerThread decodes. The meter counts as ready once it answered the wake-up signal.
 */
public class Bg1Control {

    /** How the next code is played: 1305 as it is, 1304 with playType as its first byte. */
    static int playMode = 1305;
    static int playType;

    static final int SAMPLE_RATE = 44100;
    static final String SIGNAL = "A5A5A5";

    final AudioManager audioManager;
    private final TunnerThread tunner;
    volatile boolean ready;
    volatile boolean checkRunning;
    int savedVolume;
    Runnable task;
    Thread thread;

    public Bg1Control(Context context, TunnerThread tunner) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.tunner = tunner;
    }

    /** Starts listening, and after two seconds checks that the meter answers. */
    public void connect() {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        task = new TaskRunnable(this);
        new Thread(new StartThreadTask(this)).start();
        checkRunning = true;
        new DelayedCheckThread(this).start();
    }

    /** Checks again, after two seconds, whether the meter answers. */
    public void recheck() {
        checkRunning = true;
        new DelayedSetThread(this).start();
    }

    /** Plays the wake-up signal at full volume. */
    public void wake() {
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        new Thread(new VolumeRunnable(this)).start();
    }

    public void sendCode(String code) {
        playMode = 1305;
        new PlayThread(this, code).start();
    }

    public void sendCode(String code, int type) {
        playMode = 1304;
        playType = type;
        new PlayThread(this, code).start();
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isChecking() {
        return checkRunning;
    }

    public void disconnect() {
        tunner.stopTunner();
        ready = false;
    }

    void performTask() {
        tunner.run();
        thread = null;
    }

    /** Plays the wake-up signal and waits up to a second for an answer. */
    boolean checkReady() {
        playSignal();
        for (int i = 0; i < 20 && tunner.getReceiveOrder() != null; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return tunner.getReceiveOrder() == null;
    }

    void playSignal() {
        playCode(SIGNAL);
    }

    void playCode(String code) {
        play(ByteBufferUtil.hexStringToByte(code), code);
    }

    void playCodeWithType(String code, int type) {
        byte[] data = ByteBufferUtil.hexStringToByte(code);
        byte[] typed = new byte[data.length + 1];
        typed[0] = (byte) type;
        System.arraycopy(data, 0, typed, 1, data.length);
        play(typed, code);
    }

    private void play(byte[] data, String order) {
        byte[] pcm = TunnerThread.modulate(data);
        tunner.setReceiveOrder(order);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
        track.write(pcm, 0, pcm.length);
        track.play();
        try {
            Thread.sleep(pcm.length / 2 * 1000L / SAMPLE_RATE + 20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        track.release();
    }
}
