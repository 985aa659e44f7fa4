package com.obrira.android.utils;

import android.content.Intent;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obrira.android.activity.CallNotificationActivity;
import com.obrira.android.activity.CallNotificationActivityAndroid10;

import java.util.Map;

/**
 * Receives the clinic's pushes. A call push (data "callerName", "appoitmentid", "token") opens the
 * ringing call screen; from Android 10 on that is CallNotificationActivityAndroid10, which rings
 * through RingtoneService. A new messaging token is kept where SignInActivity.getFCMToken keeps it.
 */
public class CallMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        if (data.get("appoitmentid") == null) {
            return;
        }
        boolean android10 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (android10) {
            startService(new Intent(this, RingtoneService.class));
        }
        Intent call = new Intent(this, android10 ? CallNotificationActivityAndroid10.class : CallNotificationActivity.class)
            .putExtra("callerName", data.get("callerName"))
            .putExtra("appoitmentid", data.get("appoitmentid"))
            .putExtra("token", data.get("token"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(call);
    }

    @Override
    public void onNewToken(String token) {
        new PreferenceHelper(this).setFCMToken(token);
    }
}
