/*
 * Receives a broadcast and posts a quiet notification saying new Google Fit data was added, which
 * opens HomeActivity when tapped. On Android O and later it first registers the notification
 * channel with id "12", which the builder then targets, so the channel must exist before notify is
 * called. Each broadcast posts its own notification, because the notification id is random.
 */
package com.obrira.android.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.obrira.android.R
import com.obrira.android.home.HomeActivity

import java.util.Random
import java.util.concurrent.ConcurrentHashMap

import retrofit2.Call

class fitService: BroadcastReceiver() {
    lateinit var mPref: PreferenceHelper

    var requestMap: ConcurrentHashMap<Int, Call<*>> = ConcurrentHashMap()



    override fun onReceive(context: Context?, intent: Intent?) {
        Log.d("mubi","inside")
        val notificationIntent = Intent(context, HomeActivity::class.java)

        // Wraps the HomeActivity intent so the notification can start it when tapped.
        val contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0)
        mPref = PreferenceHelper(context)
        // Channels exist only from API 26, and creating a channel whose id already exists does not
        // add a second one, so this can run on every broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = "Homepital"
            val description = "You have new data added to your google fit"
            val importance: Int = NotificationManager.IMPORTANCE_LOW
            val channel =
                NotificationChannel("12", name, importance)
            channel.setDescription(description)
            val notificationManager = context!!.getSystemService(
                NotificationManager::class.java
            )!!
            notificationManager.createNotificationChannel(channel)
        }
        // setAutoCancel removes the notification once tapped, and setSound(null) keeps it silent
        // alongside the low channel importance.
        val notification = NotificationCompat.Builder(context!!, "12")
            .setContentTitle("Hoempital")
            .setContentText("Hoempital")
            .setAutoCancel(true).setChannelId("12")
            .setSound(null)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText("You have new data added to your google fit")
            )
            .setContentIntent(contentIntent)
            .setSmallIcon(R.drawable.ic_logo)
            .setShowWhen(true)
            .setColor(Color.GREEN)
            .setLocalOnly(true)
            .build()
        val notificationManager = NotificationManagerCompat.from(
            context
        )
        // A random id keeps each notification from replacing an earlier one unless the same
        // integer happens to repeat.
        notificationManager.notify(Random().nextInt(), notification)

    }
}
