package com.obrira.android.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Declines an incoming video call (extras "gpname", "roomId", "token"). The call room belongs to
 * the video SDK, which is not part of this build, and the clinic API has no decline call, so
 * there is nothing left to tell: the service stops as soon as it is started.
 */
public class DeclineCallService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
