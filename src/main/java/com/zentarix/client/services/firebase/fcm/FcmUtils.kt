/*
 * Turns FCM data payloads into CameraEvent objects and builds Android notifications for them.
 * parseCameraEvent maps the payload's "type", "event" and "status" strings to integer event codes,
 * converts the timestamp to milliseconds and fills in camera identity, names, image URL and
 * type-specific extras. Clear-notification payloads stop after the type and time.
 * getNotificationTitle reads back the extra info that parsing attached, so it relies on an event
 * built by parseCameraEvent. The notification helpers stack a picture style, priority and
 * visibility onto a base builder, and getFcmToken asks Firebase for the messaging token only after
 * a Play Services check.
 */
package com.zentarix.client.services.firebase.fcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.app.NotificationCompat
import androidx.navigation.NavDeepLinkBuilder
import camera.CameraId
import com.extcam.cameraviewer.R
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.legacy.CameraEventExtraInfo
import com.zentarix.client.model.TemperatureScale
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.utility.AppUtils
import kotlinx.coroutines.tasks.await
import logging.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.text.TimeUtils

object FcmUtils : KoinComponent {

    private val logger: Logger by inject()
    private val temperatureScale: TemperatureScale by inject()

    @JvmStatic
    fun createNotificationBuilder(
        context: Context,
        channelId: String?,
        eventTime: Long,
        title: String,
        message: String?,
        intent: PendingIntent
    ): NotificationCompat.Builder {
        // A null channel id falls back to the Builder constructor that takes no channel.
        val builder = if (channelId == null) NotificationCompat.Builder(context) else NotificationCompat.Builder(
            context,
            channelId
        )

        // Auto-cancel dismisses the notification when tapped. The BigTextStyle shows the full
        // message when the notification is expanded.
        return builder
            .setContentIntent(intent)
            .setSmallIcon(R.drawable.ic_stat_camera)
            .setWhen(eventTime)
            .setAutoCancel(true)
            .setContentTitle(title)
            .setLights(Color.BLUE, 2000, 2000)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
    }

    @JvmStatic
    fun createNotificationWithBitmap(
        context: Context,
        channelId: String?,
        eventTime: Long,
        title: String,
        cameraName: String?,
        bitmap: Bitmap?,
        priority: Int,
        intent: PendingIntent
    ): NotificationCompat.Builder {
        // The camera name becomes the content text. When a bitmap exists, BigPictureStyle replaces
        // the BigTextStyle set by the base builder, and the same bitmap also serves as the large
        // icon.
        val builder = createNotificationBuilder(context, channelId, eventTime, title, cameraName, intent)
        if (bitmap != null) {
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            builder.setLargeIcon(bitmap)
        }
        builder.priority = priority
        // Public visibility lets the full content appear on the lock screen.
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        return builder
    }

    @JvmStatic
    private fun combineServerAndCameraName(serverName: String?, cameraName: String?): String {
        var deviceFname = serverName
        if (deviceFname.isNullOrBlank() || cameraName.isNullOrBlank() || deviceFname.equals(cameraName, ignoreCase = true)) {
            if (cameraName.isNullOrBlank()) {
                // A blank but non-null server name such as "  " is also turned into "" here.
                if (deviceFname.isNullOrBlank()) {
                    deviceFname = ""
                }
            } else {
                deviceFname = cameraName
            }
        } else {
            deviceFname = "$deviceFname - $cameraName"
        }
        return deviceFname
    }


    @JvmStatic
    fun parseCameraEvent(data: Map<String, String>): CameraEvent {

        // These lookups return null for absent keys instead of throwing.
        val type = data["type"]
        val subtype = data["event"]
        val serverId = data["server"]

        val time = try {
            // "time" must be present, because getValue throws for a missing key. Only a
            // non-numeric value falls back to the current time. For example, "1600" seconds
            // becomes 1600000 ms.
            val timeStringValue = data.getValue("time")
            timeStringValue.toLong() * 1000 // convert timestamp to millis
        } catch (e: NumberFormatException) {
            logger.error(e)
            System.currentTimeMillis()
        }

        // For example, type "network-status" with event "camera-offline" gives 2, while an unknown
        // subtype or an unknown type gives -1.
        val eventType = when {
            type == "motion" -> 0
            type == "sound" -> 3
            type == "network-status" -> {
                when (subtype) {
                    "camera-offline", "server-offline" -> 2
                    "camera-online", "server-online" -> 1
                    else -> -1
                }
            }
            type == "sensor-event" -> 4
            type == "clear_notifications" -> -900
            type == "doorbell-call" -> 11
            type == "thermal" -> 13
            type == "system" -> {
                when (subtype) {
                    "camera_shared" -> 14
                    "archive-export-completed" -> {
                        val status = data["status"]
                        // both a finished and a failed export share one event type
                        when (status) {
                            "ready", "error" -> 22
                            else -> -1
                        }
                    }
                    else -> -1
                }
            }
            type == "billing" -> {
                when (subtype) {
                    "camera-tariff-expiration-coming" -> 15
                    "camera-tariff-expiration-complete" -> 16
                    else -> -1
                }
            }
            type == "analytics-line-crossing" -> 17
            type == "analytics-area-invasion" -> 18
            type == "analytics-tampering" -> 19
            type == "analytics-loitering" -> 20
            type == "analytics-object-removal" -> 21
            else -> -1
        }

        val event = CameraEvent(eventType, time)

        // clear_notifications events don't have other parameters
        if (eventType == -900) {
            return event
        }

        // A missing camera key gives 0. A non-numeric one is logged and also gives 0.
        val cameraNumber = try {
            data["camera"]?.toInt() ?: 0
        } catch (e: NumberFormatException) {
            logger.error(e)
            0
        }

        val thumbUrl = data["image"]
        val rawCameraName = data["camera_name"]
        val serverName = data["server_name"]

        // combine server and camera names
        val cameraName = combineServerAndCameraName(serverName, rawCameraName)

        logger.info("t:$type, e:$subtype")

        // The extra info keeps both the combined display name and the raw camera name.
        // getNotificationTitle later reads the combined one.
        event.extraKey = CameraEventExtraInfo(subtype, cameraName, rawCameraName)
        event.setCameraIdentity(CameraId.of(serverId, cameraNumber))
        event.setImageUrl(thumbUrl)

        // Unlike camera and time, a malformed "value" or "quantity" is not caught, so the
        // NumberFormatException leaves this method. A missing key gives 0.
        when (eventType) {
            13 -> {
                val tempValue = data["value"]
                event.recordBodyTemperature(tempValue?.toFloat() ?: 0f)
            }
            15,
            16 -> {
                event.count = data["quantity"]?.toInt() ?: 0
                event.displayTime = data["when"]
            }
        }

        event.ownerName = data["owner_name"]
        event.cameraName = data["camera_name"]
        // Start and end times are parsed as Int and passed through TimeUtils.toMillis. They stay
        // null when absent.
        event.startTime = data["start_time"]?.toInt()?.let { TimeUtils.toMillis(it) }
        event.endTime = data["end_time"]?.toInt()?.let { TimeUtils.toMillis(it) }
        // Any non-null status other than "ready" maps to ERROR, whatever the event type.
        event.archiveExportStatus = when (data["status"]) {
            null -> null
            "ready" -> FcmStatus.READY
            else -> FcmStatus.ERROR
        }

        event.title = data["title"]

        event.description = data["description"]

        return event
    }

    @JvmStatic
    fun getNotificationTitle(context: Context, event: CameraEvent): String {
        // The title is the combined camera name, or the app name if there is none. It is cut to 25
        // characters plus "…", so a 30-character name becomes 26 characters.
        val eventTag = getEventTag(event)
        val eventInfo = eventTag.eventInfo
        val cameraName = eventTag.cameraName
        val appName = "Camera Viewer"
        var message = cameraName ?: appName

        val msgMaxLength = 25
        if (message.length > msgMaxLength) {
            message = message.take(msgMaxLength) + "…"
        }

        // Doorbell calls (11) use a fixed string. Export events (22) use the raw camera_name from
        // the payload, are not truncated, and become "" when it is absent.
        when (event.getType()) {
            11 ->
                message = context.getString(R.string.event_doorbell_rings)
            22 -> {
                message = event.cameraName ?: ""
            }
        }

        logger.info("get title for event: ${event.getType()}, event info: $eventInfo, app name: $appName, message: $message")

        return message
    }

    @JvmStatic
    fun showMissedCallNotification(
        context: Context,
        event: CameraEvent,
        cameraName: String,
        bitmap: Bitmap?,
        eventTime: Long,
        priority: Int
    ) {
        // Builds a pending intent that opens MainActivity's main navigation graph at the events
        // screen.
        val intent = NavDeepLinkBuilder(context)
            .setComponentName(MainActivity::class.java)
            .setGraph(R.navigation.main)
            .setDestination(R.id.eventsScreen)
            .createPendingIntent()

        val channelId = context.getString(R.string.camera_events_channel_event_unknown)

        val title = context.getString(R.string.event_doorbell_missed_call)
        val notificationBuilder =
            createNotificationWithBitmap(context, channelId, eventTime, title, cameraName, bitmap, priority, intent)

        val notificationMgr = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The event type is used as the notification id, so a new missed-call notification
        // replaces an earlier one with the same type.
        notificationMgr.notify(event.getType(), notificationBuilder.build())
    }

    fun getEventTag(event: CameraEvent): CameraEventExtraInfo {
        return event.extraKey
    }

    suspend fun getFcmToken(context: Context): String? {
        // Without Play Services the method returns null and never calls Firebase.
        if (!AppUtils.isPlayServicesAvailable(context)) {
            logger.warn("FCM Notifications: Ignore unsubscribing: google play services not found or invalid")
            return null
        }

        logger.info("FCM Notifications: request fcm token")

        return try {
            // The call suspends until the token task completes. Any exception is logged and turned
            // into a null result.
            Firebase.messaging.token.await()
        } catch (e: Exception) {
            logger.error(e)
            null
        }
    }

}
