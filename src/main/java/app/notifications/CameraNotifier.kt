/*
 * Posts one notification per camera on a shared channel and keeps a set of silenced camera ids
 * that showNotification checks first. silence adds an id. clearShown removes it and cancels that
 * camera's notification, so notices arriving between the two calls are dropped, and the one shown
 * before is removed at the end.
 */
package app.notifications

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.extcam.cameraviewer.R
import java.util.Collections

/**
 * Shows one notification per camera about its settings. While a camera is silenced (its settings
 * screen is syncing) nothing is shown for it; [clearShown] lifts that and removes what is shown.
 */
class CameraNotifier(
    private val context: Context,
    private val channelManager: NotificationChannelManager
) {
    /**
     * A synchronized set, so adding, removing and checking ids from different threads does not
     * corrupt it.
     */
    private val silenced: MutableSet<String> = Collections.synchronizedSet(HashSet())

    @SuppressLint("MissingPermission")
    fun showNotification(cameraId: String, cameraName: String, text: String, pendingIntent: PendingIntent) {
        // A silenced camera's notice is dropped, not kept to show later.
        if (cameraId in silenced) return
        val channel = channelManager.channelId(CHANNEL_ID, context.getString(R.string.app_name))
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_stat_camera)
            .setContentTitle(cameraName)
            .setContentText(text)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        // The tag plus cameraId.hashCode() identifies the notification, so a newer notice for a
        // camera replaces the older one; two ids with equal hashes share one slot.
        channelManager.notificationManager.notify(TAG, cameraId.hashCode(), notification)
    }

    fun silence(cameraId: String) {
        silenced.add(cameraId)
    }

    fun clearShown(cameraId: String) {
        silenced.remove(cameraId)
        // Cancels under the same tag and hash id that showNotification posted with.
        channelManager.notificationManager.cancel(TAG, cameraId.hashCode())
    }

    private companion object {
        const val CHANNEL_ID = "camera_settings"
        const val TAG = "camera_settings"
    }
}
