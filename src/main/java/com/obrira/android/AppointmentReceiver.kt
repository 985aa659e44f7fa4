/*
 * Turns an appointment broadcast into a notification that opens HomeActivity when tapped. The
 * sender supplies the name, the time and two text fragments as extras. The time is reformatted
 * into a 12-hour clock string, and the text is built as appointment_text + name + at_text + time.
 * On Android O and later, channel "1" is registered before the notification is posted to it.
 */
package com.obrira.android

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.obrira.android.home.HomeActivity

import java.text.SimpleDateFormat
import java.util.Random

class AppointmentReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val intent1 = Intent(context, HomeActivity::class.java)
        // Request code 0 means every such notification shares one PendingIntent to the home
        // screen.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent1, 0)
        // The sender must attach extras: an intent with none throws here.
        val name = intent.extras!!.getString("name")
        val time = intent.extras!!.getString("time")
        val appointment_text = intent.extras!!.getString("appointment_text")
        val at_text = intent.extras!!.getString("at_text")
        // A random id keeps each reminder as a separate notification instead of replacing the
        // previous one.
        val notificationId = Random().nextInt()
        val chanel = 1
        val notify: Notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(chanel.toString(), "RemoteCare", NotificationManager.IMPORTANCE_LOW)
            // time must match yyyy-MM-dd'T'HH:mm:ss or parse throws.
            channel.description = appointment_text + name + at_text + SimpleDateFormat("hh:mm a").format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time))
            val notificationManager = context.getSystemService(NotificationManager::class.java)!!
            notificationManager.createNotificationChannel(channel)
        }
        notify = NotificationCompat.Builder(context, chanel.toString())
                .setContentTitle("RemoteCare")
                .setContentText(name)
                .setAutoCancel(true)
                .setChannelId(chanel.toString())
                .setSound(null)
                .setStyle(NotificationCompat.BigTextStyle()
                        .bigText(appointment_text + name + at_text + SimpleDateFormat("hh:mm a").format(SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(time))))
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_logo)
                .setShowWhen(true)
                .setColor(Color.GREEN)
                .setLocalOnly(true)
                .build()
        NotificationManagerCompat.from(context).notify(notificationId, notify)
    }
}
