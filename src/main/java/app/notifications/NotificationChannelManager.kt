/*
 * Serves the notifiers: channelId creates a channel only when none with that id exists yet, then
 * returns the id for NotificationCompat.Builder, and notificationManager gives the manager to post
 * through.
 */
package app.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat

/**
 * Creates the app's own notification channels on first use (API 26+) and hands out their ids.
 */
class NotificationChannelManager(private val context: Context) {

    /**
     * A getter, so every read calls NotificationManagerCompat.from again.
     */
    val notificationManager: NotificationManagerCompat get() = NotificationManagerCompat.from(context)

    /**
     * Returns [id] after making sure a channel with that id exists; an existing channel keeps its
     * name and importance.
     */
    fun channelId(id: String, name: String, importance: Int = NotificationManager.IMPORTANCE_DEFAULT): String {
        // Below API 26 there are no channels, so nothing is created and the id is just returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            notificationManager.getNotificationChannel(id) == null
        ) {
            // Only reached when no channel has this id, so a later call with a different name or
            // importance changes nothing.
            notificationManager.createNotificationChannel(NotificationChannel(id, name, importance))
        }
        return id
    }
}
