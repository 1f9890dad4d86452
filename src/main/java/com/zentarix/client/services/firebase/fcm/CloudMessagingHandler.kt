/*
 * Turns Firebase Cloud Messaging payloads into face-recognition records, doorbell calls or
 * ordinary camera-event notifications. handleCloudMessage does the work on a background coroutine.
 * It stores face payloads directly. For other payloads it parses a camera event, drops it if the
 * user is logged out or in DND, treats type -900 as a command to clear notifications, and
 * otherwise loads an optional preview image. It then bumps the per-type counter in
 * NotificationCounter and either starts CallingService for type 11 or builds and posts a
 * notification. UserDataCache holds the time of the last sounded notification, which throttles
 * sound across calls.
 */
package com.zentarix.client.services.firebase.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.format.DateUtils
import androidx.core.app.NotificationCompat
import androidx.core.content.res.ResourcesCompat
import androidx.navigation.NavDeepLinkBuilder
import app.cache.BitmapCache
import app.fcm.FcmEventsTracker
import app.interop.hasPermission
import app.notification.NotificationCounter
import app.ringtone.RingtoneStore
import analytics.AppEvent
import analytics.CriticalEventLogger
import analytics.CriticalFuncEvent
import camera.CameraId
import com.extcam.cameraviewer.R
import com.google.firebase.messaging.RemoteMessage
import com.zentarix.client.di.getNetworkSdk
import com.zentarix.client.features.router.RouteController
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.DndController
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.ui.facerecognition.notification.data.extractFaceNotification
import com.zentarix.client.ui.facerecognition.repository.local.FaceNotificationDatabase
import com.zentarix.client.utility.kt.loadSyncWithTimeout
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import com.zentarix.client.model.data.AppUserRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * The seven collaborators come through the constructor, while the logger and analytics logger are
 * resolved from Koin.
 */
class CloudMessagingHandler constructor(
    private val applicationContext: Context,
    private val notificationsController: NotificationCounter,
    private val fcmEventsTracker: FcmEventsTracker,
    private val bitmapCache: BitmapCache,
    private val appUserRepository: AppUserRepository,
    private val userDataCache: UserDataCache,
    private val faceNotificationDatabase: FaceNotificationDatabase
) : KoinComponent {
    /**
     * Resolved lazily, so Koin must be started before the first message is handled.
     */
    private val analyticsTracker: CriticalEventLogger by inject()
    private val logger: Logger by inject()

    private fun clearNotifications() {
        notificationsController.clearNotifications()
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings an already running activity instance forward instead of
     * stacking a new copy on top of it.
     */
    private fun createPendingIntent(intent: Intent) = PendingIntent.getActivity(
        applicationContext,
        0,
        intent.apply {
            action = "needToSetSomeAction"
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        },
        0
    )

    private fun buildNotification(
        event: CameraEvent,
        largeIconBitmap: Bitmap?,
        shouldPlaySound: Boolean
    ): Notification {
        logger.log("FCM Notifications: Generation new notification")
        val title = FcmUtils.getNotificationTitle(applicationContext, event)
        val message: String =
            notificationsController.buildNotificationMessage(applicationContext, event)
        // Types 14, 15 and 16 use the router's event intent, type 22 deep-links to the exported
        // archives screen, and every other type deep-links to the events screen of the main
        // navigation graph.
        val pendingIntent = when (event.type) {
            14, 15, 16 -> {
                val eventIntent = RouteController.createEventIntent(applicationContext, event)
                createPendingIntent(eventIntent)
            }
            22 -> NavDeepLinkBuilder(applicationContext)
                .setComponentName(MainActivity::class.java)
                .setGraph(R.navigation.main)
                .setDestination(R.id.exportedArchivesScreen)
                .createPendingIntent()
            else -> NavDeepLinkBuilder(applicationContext)
                .setComponentName(MainActivity::class.java)
                .setGraph(R.navigation.main)
                .setDestination(R.id.eventsScreen)
                .createPendingIntent()
        }
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Null below Android O, where channels do not exist and sound is configured on the builder
        // further down.
        val channelId: String? =
            ensureNotificationChannel(event, notificationManager, shouldPlaySound)
        val timestamp: Long = event.timestamp
        // handleCloudMessage increments the counter before calling in here, so this count already
        // includes the current event.
        val count: Int = notificationsController.getNotificationsCount(event.type)
        val notificationBuilder: NotificationCompat.Builder =
            FcmUtils.createNotificationWithBitmap(
                applicationContext,
                channelId,
                timestamp,
                title,
                message,
                largeIconBitmap,
                count,
                pendingIntent
            )
        // Before Android O sound and lights are set on the notification itself, not on a channel
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Lights are always on. A custom ringtone stored for this event type wins; without one
            // the system default sound is used, and neither applies when the minute throttle said
            // to stay silent.
            var defaults: Int = Notification.DEFAULT_LIGHTS
            if (shouldPlaySound) {
                val soundUri: String? =
                    RingtoneStore.getStoredSoundUri(applicationContext, event.type)
                if (soundUri != null) {
                    notificationBuilder.setSound(Uri.parse(soundUri))
                } else {
                    defaults = defaults or Notification.DEFAULT_SOUND
                }
            }
            notificationBuilder.setDefaults(defaults)
        }
        logger.log("FCM Notifications: push notification builded successfully")
        return notificationBuilder.build()
    }

    private fun displayPush(message: RemoteMessage, event: CameraEvent, bitmap: Bitmap?) {
        val serviceIntent = Intent(applicationContext, CallingService::class.java)
        // The running CallingService is stopped before either branch, so a missed-call result also
        // ends any ring still in progress.
        applicationContext.stopService(serviceIntent)
        // A stale doorbell ring or one arriving during a phone call is shown as a missed call
        if (isEventExpired(event) || isPhoneBusy()) {
            // Uses the doorbell counter (type 11), already incremented for this event by
            // handleCloudMessage.
            val count = notificationsController.getNotificationsCount(11)
            val tag = FcmUtils.getEventTag(event).eventObjectName
            FcmUtils.showMissedCallNotification(
                applicationContext,
                event,
                tag,
                bitmap,
                System.currentTimeMillis(),
                count
            )
            return
        }
        // The bitmap goes into the shared cache under a per-camera key, and only that key travels
        // in the intent, so the service can look the image up by the same tag.
        val cameraTag = CameraId.create(event.serverId, event.cameraId)
        val notificationPreviewTag = "$cameraTag-notification_large"
        bitmapCache.putSync(notificationPreviewTag, true, bitmap)
        // Copied into a HashMap because Intent extras accept a Serializable map, not the plain Map
        // that RemoteMessage returns.
        serviceIntent.putExtra("CLOUD_MESSAGE", HashMap(message.data))
        serviceIntent.putExtra("NOTIFICATION_LARGE_PREVIEW_TAG", notificationPreviewTag)
        // From Android O a background app must use startForegroundService, and the started service
        // is then required to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext.startForegroundService(serviceIntent)
        } else {
            applicationContext.startService(serviceIntent)
        }
    }

    private suspend fun postNotification(event: CameraEvent, bitmap: Bitmap?, messageId: String) {
        logger.log("FCM Notifications: handling push notification...")
        // Called once per posted notification because it also records the current time when it
        // allows sound.
        val shouldPlaySound = shouldNotify()
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = buildNotification(event, bitmap, shouldPlaySound)
        logger.log("FCM Notifications:notification = $notification")
        fcmEventsTracker.trackPushNotificationGenerated(messageId)
        withContext(Dispatchers.Main) {
            logger.log("FCM Notifications: displaying!")
            // The notification id is the event type, so a newer event of the same type replaces
            // the one already shown.
            notificationManager.notify(event.type, notification)
        }
    }

    private fun isEventExpired(event: CameraEvent): Boolean {
        // A timestamp of zero or below counts as never expired. Example: timestamp 1,000,000 plus
        // the 180,000 ms timeout gives 1,180,000, which is below a current time of 1,200,000, so
        // the ring is expired.
        return event.timestamp > 0 && event.timestamp + NOTIFICATION_TIMEOUT < System.currentTimeMillis()
    }

    private fun isPhoneBusy(): Boolean {
        // Without READ_PHONE_STATE the phone is assumed free, so the doorbell still rings.
        if (!applicationContext.hasPermission(android.Manifest.permission.READ_PHONE_STATE)) {
            return false
        }
        val telephonyManager = applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return false
        // Both ringing and an active call (off-hook) count as busy.
        return when (telephonyManager.callState) {
            TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK -> true
            else -> false
        }
    }

    // Sound is played at most once per minute
    private fun shouldNotify(): Boolean {
        val lastNotificationSentTime: Long = userDataCache.lastNotificationTime
        val currentTime: Long = System.currentTimeMillis()
        // Example: last sound at 0 returns true and records now; last sound 30 s ago returns false
        // without updating the time, so the one-minute window always counts from the last
        // notification that actually sounded.
        return if (lastNotificationSentTime != 0L && currentTime - lastNotificationSentTime < 1 * DateUtils.MINUTE_IN_MILLIS) {
            false
        } else {
            userDataCache.updateLastNotificationTime()
            true
        }
    }

    /**
     * Checks run in order: login, then DND, then the type -1 content rule. Only the first two
     * report an ignore reason to the FCM tracker.
     */
    private fun shouldAcceptEvent(event: CameraEvent, messageId: String): Boolean {
        val hasAccessToken = getNetworkSdk().hasAccessToken()
        if (!hasAccessToken) {
            logger.log("FCM Notifications: Received message, ignored: user is ot logged in")
            fcmEventsTracker.trackIgnorePushNotification(messageId, "access token not found")
            return false
        }
        val dndEnabled: Boolean =
            DndController.isDndOrMuted(appUserRepository.userOrNull)
        if (dndEnabled) {
            logger.log("FCM Notifications: DND is enabled, push notification ignored")
            fcmEventsTracker.trackIgnorePushNotification(messageId, "DnD enabled")
            return false
        }
        // Events of type -1 are only accepted when they carry their own title and description
        return event.type != -1 || (event.title != null && event.description != null)
    }

    /**
     * Returns the channel to post on (Android O and later). When the wanted channel is missing,
     * this method does not create it. It falls back to the "unknown" channel, reusing it if
     * registered or creating it with default importance, and returns that id instead.
     */
    private fun ensureNotificationChannel(
        event: CameraEvent,
        notificationManager: NotificationManager,
        shouldPlaySound: Boolean
    ): String? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null
        }
        val channelId: String = if (shouldPlaySound) {
            applicationContext.getString(OldNotificationChannelManager.getChannelNameResId(event.type))
        } else {
            applicationContext.getString(R.string.camera_events_channel_event_silent)
        }
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val previousChannel: NotificationChannel? =
                notificationManager.getNotificationChannel(applicationContext.getString(R.string.camera_events_channel_event_unknown))
            val channel: NotificationChannel =
                previousChannel ?: NotificationChannel(
                    applicationContext.getString(R.string.camera_events_channel_event_unknown),
                    applicationContext.getString(R.string.event_unknown),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            // The accent colour is applied before the channel is registered with the manager.
            channel.lightColor = ResourcesCompat.getColor(
                applicationContext.resources,
                R.color.accent,
                applicationContext.theme
            )
            notificationManager.createNotificationChannel(channel)
            return channel.id
        }
        return channelId
    }

    /**
     * Returns true at once, before any processing. The real work runs on Dispatchers.Default in
     * GlobalScope, so it is not tied to any component lifecycle and its outcome never reaches the
     * caller.
     */
    fun handleCloudMessage(msg: RemoteMessage): Boolean {
        logger.log("FCM Notifications: start handling push notification ${msg.data}")
        GlobalScope.launch(Dispatchers.Default) {
            // Face payloads skip the login and DND checks and the notification counters entirely.
            if (msg.data["type"] == "face-recognized") {
                analyticsTracker.logEvent(CriticalFuncEvent(AppEvent.PUSH_RECEIVED, true, message = "Face"))
                logger.log("FCM Notifications: push notification type is Face")
                val notification = msg.extractFaceNotification()
                faceNotificationDatabase.onNewFaceNotificationReceived(notification)
                return@launch
            }
            logger.log("FCM Notifications: push notification type is General")
            val data: Map<String, String> = msg.data
            val event = FcmUtils.parseCameraEvent(data)
            logger.log("FCM Notifications: parsed event type - ${event.type}")
            val messageId: String = msg.messageId!!
            if (!shouldAcceptEvent(event, messageId)) {
                logger.log("ignoring push event $msg")
                return@launch
            }
            // The clear command is checked only after the acceptance filters, so a logged-out or
            // DND user's notifications are not cleared by it.
            if (event.type == -900) {
                clearNotifications()
                logger.log("FCM Notifications: notifications cleared")
                return@launch
            }
            val imageUrl: String? = event.imageUrl
            val bitmap: Bitmap? =
                if (imageUrl.isNullOrEmpty()) {
                    null
                } else {
                    val requestCreator: RequestCreator =
                        Picasso.with(applicationContext).load(HTTPS_PROTO + imageUrl.removePrefix(HTTPS_PROTO)).tag(imageUrl)
                    // Blocks this coroutine for at most 5000 ms; a timeout yields a null bitmap
                    // instead of failing.
                    requestCreator.loadSyncWithTimeout(
                        PICASSO_TIMEOUT_MS.toLong()
                    )
                }
            if (bitmap == null) {
                logger.log("FCM Notifications: push has no preview")
                if (!imageUrl.isNullOrEmpty()) {
                    logger.log("FCM Notifications: image skipped by timeout")
                    // The still-pending request is cancelled by its tag on the main thread, as
                    // Picasso requires for cancellation.
                    GlobalScope.launch((Dispatchers.Main)) {
                        Picasso.with(applicationContext).cancelTag(imageUrl)
                    }
                }
            }
            // Incremented before dispatch so the counts read by buildNotification and displayPush
            // include this event.
            notificationsController.addNotificationsCount(event.type, 1)
            // Event type 11 is handled as an incoming doorbell call
            val needToDisplayPush: Boolean = event.type == 11
            if (needToDisplayPush) {
                analyticsTracker.logEvent(
                    CriticalFuncEvent(
                        AppEvent.PUSH_RECEIVED,
                        true,
                        message = "Push received: doorbell"
                    )
                )
                displayPush(msg, event, bitmap)
            } else {
                analyticsTracker.logEvent(
                    CriticalFuncEvent(
                        AppEvent.PUSH_RECEIVED,
                        true,
                        message = "Push received: Default push notification"
                    )
                )
                // Suspends until the notification has been posted on the main thread.
                postNotification(event, bitmap, messageId)
            }
        }
        return true
    }

    companion object {
        /**
         * 180,000 ms, i.e. three minutes, after which a doorbell event is shown as a missed call.
         */
        private const val NOTIFICATION_TIMEOUT = 180000
        private const val PICASSO_TIMEOUT_MS = 5000
        private const val HTTPS_PROTO = "https://"
    }
}
