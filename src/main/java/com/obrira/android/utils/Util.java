package com.obrira.android.utils;

import android.content.Context;
import android.provider.Settings;

public class Util {

    /**
     * The device's Android id, sent to the server as DeviceUDID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private Util() {
    }
}
