/*
 * Posts one ongoing notification under a fixed id that describes a CloudInfo. showNotification and
 * update replace it in place, and clear cancels it.
 */
package app.notifications

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.app.NotificationCompat
import com.extcam.cameraviewer.R
import com.zentarix.sdk.network.data.v5.CloudInfo

/**
 * Keeps a silent notification that names the cloud the app is working with; [clear] removes it.
 */
class CloudNotifier(
    private val context: Context,
    private val channelManager: NotificationChannelManager
) {

    @SuppressLint("MissingPermission")
    fun showNotification(cloudInfo: CloudInfo) {
        val channel = channelManager.channelId(CHANNEL_ID, context.getString(R.string.app_name))
        // The title falls back to the cloud id when the name is null; ongoing stops the user from
        // swiping the notification away, and only-alert-once keeps later updates silent.
        val notification = NotificationCompat.Builder(context, channel)
            .setSmallIcon(R.drawable.ic_stat_camera)
            .setContentTitle(cloudInfo.name ?: cloudInfo.id)
            .setContentText("${cloudInfo.id} (${cloudInfo.idPrefix}) ${cloudInfo.api4Host}")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .build()
        // Posted without a tag, so the fixed id alone identifies it and every later notify with
        // that id replaces it.
        channelManager.notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /** Replaces the shown cloud with [cloudInfo]. */
    fun update(cloudInfo: CloudInfo) = showNotification(cloudInfo)

    fun clear() {
        channelManager.notificationManager.cancel(NOTIFICATION_ID)
    }

    private companion object {
        const val CHANNEL_ID = "cloud_info"
        /**
         * The one id that notify and cancel both use.
         */
        const val NOTIFICATION_ID = 0x0c10d
    }
}
