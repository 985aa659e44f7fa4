/*
 * Schedules a broadcast alarm to a given receiver class with appointment details as extras,
 * cancels such an alarm, and posts a notification that opens a given activity with its parent back
 * stack. setReminder enables the receiver component before scheduling, and cancelReminder disables
 * it before cancelling the matching PendingIntent. No state is kept in the class itself; the
 * system alarm and notification services hold it, keyed by request codes.
 */
package com.obrira.android.jobs;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.obrira.android.R;

import java.util.Calendar;
import java.util.Date;

public class NotificationScheduler {
    public static final String TAG = "NotificationScheduler";
    public static final int DAILY_REMINDER_REQUEST_CODE = 100;

    /**
     * requestCode must parse as an int, or Integer.parseInt throws NumberFormatException before
     * any alarm is set. Two calls with the same code and class share one PendingIntent, so
     * FLAG_UPDATE_CURRENT replaces the earlier extras.
     */
    public static void setReminder(Context context, Class<?> cls, Date date, String requestCode, String name, String time, String appointmentText, String atText) {
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        ComponentName componentName = new ComponentName(context, cls);
        // The component is enabled before the alarm is set, and DONT_KILL_APP keeps the running
        // process alive while its state changes.
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        Intent intent = new Intent(context, cls);
        intent.putExtra("name", name);
        intent.putExtra("time", time);
        intent.putExtra("appointment_text", appointmentText);
        intent.putExtra("at_text", atText);
        // The alarm type 0 is AlarmManager.RTC_WAKEUP, so the trigger time from the Date is read
        // as wall-clock milliseconds.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, Integer.parseInt(requestCode), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService("alarm")).setInexactRepeating(0, instance.getTimeInMillis(), 0, broadcast);

    }

    public static void cancelReminder(Context context, Class<?> cls) {
        ComponentName componentName = new ComponentName(context, cls);
        context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        // Only a PendingIntent created with request code 100 and an Intent for the same class
        // matches; extras play no part in the match.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, DAILY_REMINDER_REQUEST_CODE, new Intent(context, cls), PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) context.getSystemService("alarm")).cancel(broadcast);
        broadcast.cancel();
    }

    /**
     * Every call posts under id 100, so a new notification replaces the one before it.
     */
    public static void showNotification(Context context, Class<?> cls, String title, String content) {
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(context, cls);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of cls and closes the activities
        // above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(intent);
        Notification notification = new NotificationCompat.Builder(context).setContentTitle(title).setContentText(content).setAutoCancel(true).setSound(defaultUri).setSmallIcon(R.drawable.ic_logo).setContentIntent(stackBuilder.getPendingIntent(DAILY_REMINDER_REQUEST_CODE, PendingIntent.FLAG_UPDATE_CURRENT)).build();
        ((NotificationManager) context.getSystemService("notification")).notify(DAILY_REMINDER_REQUEST_CODE, notification);
    }
}
