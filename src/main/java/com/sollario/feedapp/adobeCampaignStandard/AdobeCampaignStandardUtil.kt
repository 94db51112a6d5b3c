/*
 * Turns a Firebase data message into a system notification that opens MainActivity.
 * sendNotification reads "title", "body" and "uri" from the message data and puts the uri in a
 * "deepLinkUrl" intent extra. It then wraps the intent in a PendingIntent and posts the
 * notification on channel "0", creating that channel first on Android O and later. Any exception
 * is printed and otherwise swallowed, so a bad message never propagates to the caller.
 */
package com.sollario.feedapp.adobeCampaignStandard

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.RemoteMessage
import com.sollario.feedapp.MainActivity

class AdobeCampaignStandardUtil {

    companion object{

        @SuppressLint("WrongConstant")
        fun sendNotification(
            message: RemoteMessage,
            context: Context
        ) {
            try {
                Log.i("_dId from FCM", "${message.data["_dId"]}")

                val intent = Intent(context, MainActivity::class.java)
                // Without a "uri" key the intent carries no deepLinkUrl extra.
                message.data["uri"]?.let { intent.putExtra("deepLinkUrl", it) }
                // If MainActivity already exists in the task, CLEAR_TOP closes any activities
                // above it so that this intent reaches it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Request code 0: each new notification's intent reuses the same PendingIntent slot,
                // so FLAG_UPDATE_CURRENT gives it this message's link. On Android 12 and later a
                // PendingIntent also needs FLAG_IMMUTABLE or FLAG_MUTABLE.
                val pendingIntent = PendingIntent.getActivity(
                    context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
                val defaultSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val notificationBuilder = NotificationCompat.Builder(context, "0").setSmallIcon(android.R.drawable.ic_menu_more)
                    .setContentTitle(message.data["title"])
                    .setContentText(message.data["body"])
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel id "0" must match the id given to the builder; creating a
                    // channel that already exists again does not duplicate it.
                    val notificationChannel = NotificationChannel("0", "Channel human readable title", 3)
                    notificationManager.createNotificationChannel(notificationChannel)
                }
                // Nothing is posted when the message has no id. The fixed notification id 0 means
                // each new notification replaces the previous one.
                message.messageId?.let {
                    try {
                        notificationManager.notify(0, notificationBuilder.build())
                    } catch (e: Exception) {
                        print(e)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


}
