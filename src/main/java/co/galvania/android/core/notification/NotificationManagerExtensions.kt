/*
 * Posts a built SpencerNotificationBuilder through the system notification service. On API 26 and
 * above it first creates the Spencer channel at high importance if it is missing, which
 * createNotification relies on because it targets that channel. JvmName keeps Java callers on
 * NotificationManagerKt.
 */
@file:JvmName("NotificationManagerKt")

package co.galvania.android.core.notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.content.Context
import android.os.Build

@SuppressLint("NewApi")
fun SpencerNotificationBuilder.showNotification(id: Int) {
    val manager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
    // Creation happens only when the channel is missing, so later calls reuse the existing channel
    // as it stands.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (manager.getNotificationChannel("Spencer") == null) {
            manager.createNotificationChannel(NotificationChannel("Spencer", "Spencer", android.app.NotificationManager.IMPORTANCE_HIGH))
        }
    }
    // build is SpencerNotificationBuilder's override, which attaches the EntryActivity content
    // intent built from uriBuilder.
    val notification = this.build()
    manager.notify(id, notification)
}

@SuppressLint("NewApi")
fun SpencerNotificationBuilder.showOrUpdateUniqueNotification(uniqueIdentifier: String) {
    val manager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (manager.getNotificationChannel("Spencer") == null) {
            manager.createNotificationChannel(NotificationChannel("Spencer", "Spencer", android.app.NotificationManager.IMPORTANCE_HIGH))
        }
    }
    val notification = this.build()
    // Reusing the same string gives the same id, so the earlier notification is replaced.
    // Different strings with equal hashCodes also replace each other.
    manager.notify(uniqueIdentifier.hashCode(), notification)
}
