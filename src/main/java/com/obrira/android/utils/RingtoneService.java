/*
 * Plays the device's default ringtone from a service. Each start stops any tone this service is
 * already playing and then starts a fresh one, and destroying the service stops it. Binding
 * returns null, and START_NOT_STICKY tells the system not to restart the service after killing it.
 */
package com.obrira.android.utils;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

public class RingtoneService extends Service {

    Ringtone ringtone;
    public static int ringtoneId;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Uri actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this,
                RingtoneManager.TYPE_RINGTONE);
        // Stopping the earlier tone first keeps repeated starts from layering two tones.
        if (ringtone != null) {
            ringtone.stop();
        }
        ringtone = RingtoneManager.getRingtone(getApplicationContext(), actualDefaultRingtoneUri);
        if (ringtone != null) {
            ringtone.play();
        }
        return START_NOT_STICKY;
    }
    @Override
    public void onDestroy() {
        if (ringtone != null) {
            ringtone.stop();
        }
        super.onDestroy();
    }
}
