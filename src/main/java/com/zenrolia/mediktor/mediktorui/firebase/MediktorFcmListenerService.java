package com.zenrolia.mediktor.mediktorui.firebase;

import android.app.NotificationManager;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

/**
 * The library's push notifications: the ones shown are cleared when their chat is opened.
 */
public class MediktorFcmListenerService {

    public static void cancelNotifications(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
