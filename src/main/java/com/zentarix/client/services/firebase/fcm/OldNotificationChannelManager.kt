/*
 * Creates the app's Android notification channels (API 26 and later) from two tables keyed
 * differently: one maps an event type to a channel-id string resource, the other maps a channel-id
 * resource to a display-name resource plus an event type. initialize first checks that both tables
 * list the same channels, throwing IllegalStateException if not, and then refresh creates each
 * missing event channel in an IO coroutine. Stored per-event-type sounds from RingtoneStore are
 * applied only until MigrationCacheCache records the sound migration, which refresh does after the
 * event loop. The silent low-importance channel and the high-importance doorbell channel are set
 * up last in that same coroutine. getChannelNameResId lets callers map an incoming event type to
 * its channel.
 */
package com.zentarix.client.services.firebase.fcm

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.annotation.StringRes
import app.ringtone.RingtoneStore
import com.extcam.cameraviewer.R
import com.zentarix.client.model.cache.application.MigrationCacheCache
import com.zentarix.client.utility.kt.launchWithHandler
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope

/**
 * The class has no instance state; initialize builds a fresh instance for each call, and every
 * table it reads lives in the companion object.
 */
@TargetApi(Build.VERSION_CODES.O)
class OldNotificationChannelManager {

    // Event type -> channel id, the unknown event type is always sorted last
    private class EventChannelMap : TreeMap<Int, Int>(
        Comparator { currEventType, nextEventType -> compareEventTypes(currEventType, nextEventType) }
    ) {
        // Insertion order here does not matter, because the comparator places the keys as 0, 1, 2,
        // 3, 4, 13 through 22, and then -1. Every value must also be a key of eventChannelMap, or
        // validateChannels throws.
        init {
            put(1, R.string.camera_events_channel_event_on)
            put(2, R.string.camera_events_channel_event_off)
            put(3, R.string.camera_events_channel_event_sound)
            put(0, R.string.camera_events_channel_event_motion)
            put(4, R.string.camera_events_channel_event_temperature)
            put(
                13,
                R.string.camera_events_channel_event_high_body_temperature
            )
            put(
                15,
                R.string.camera_events_channel_event_subscription_expiration_coming
            )
            put(
                16,
                R.string.camera_events_channel_event_subscription_expired
            )
            put(
                14,
                R.string.camera_events_channel_event_camera_shared
            )
            put(
                17,
                R.string.camera_events_channel_event_line_crossing
            )
            put(
                18,
                R.string.camera_events_channel_event_area_invasion
            )
            put(
                19,
                R.string.camera_events_channel_event_tampering
            )
            put(
                20,
                R.string.camera_events_channel_event_loitering
            )
            put(
                21,
                R.string.camera_events_channel_event_object_removal
            )
            put(
                22,
                R.string.camera_events_channel_event_exported_archive
            )
            put(
                -1,
                R.string.camera_events_channel_event_unknown
            )
        }
    }

    /**
     * Runs after the event channels on every refresh. The silent channel is passed to
     * createNotificationChannel each time, while the doorbell channel is created only when it is
     * absent, so its ringtone sound and high importance are fixed at first creation.
     */
    private fun createSystemChannels(context: Context, notificationManager: NotificationManager) {
        createChannel(
            context,
            notificationManager,
            R.string.camera_events_channel_event_silent,
            R.string.fcm_channel_silent_mode,
            NotificationManager.IMPORTANCE_LOW
        )
        // Removes the cloud indicator channel on every run, so it does not remain among the app's
        // channels.
        notificationManager.deleteNotificationChannel(
            context.getString(R.string.notifications_channel_cloud_indicator)
        )
        val channel = context.getString(R.string.camera_events_channel_event_doorbell)
        // The check uses the doorbell id string; inside the block, the new channel value shadows
        // this string.
        if (notificationManager.getNotificationChannel(channel) == null) {
            // задаем прочность канала
            val importance: Int =  NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(
                context.getString(R.string.camera_events_channel_event_doorbell),
                context.getString(R.string.event_doorbell),
                importance
            )
            channel.enableLights(true)
            channel.enableVibration(true)
            var soundUri: Uri? = null
            // Reading the user's ringtone can throw SecurityException; the exception is swallowed,
            // soundUri stays null and the channel keeps the system default notification sound.
            try {
                soundUri = RingtoneManager.getActualDefaultRingtoneUri(
                    context.applicationContext,
                    RingtoneManager.TYPE_RINGTONE
                )
            } catch (e: SecurityException) {

            }
            if (soundUri != null) {
                // Plays the user's phone ringtone for doorbell events, tagged with a
                // communication-request usage rather than a plain notification usage.
                channel.setSound(
                    soundUri,
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_REQUEST)
                        .build()
                )
            }
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Builds a channel that shows lights but neither vibrates nor plays a sound, since
     * setSound(null, null) clears the default sound. priority becomes the channel importance, for
     * example IMPORTANCE_LOW for the silent channel.
     */
    private fun createChannel(
        context: Context,
        notificationManager: NotificationManager,
        @StringRes idRes: Int,
        @StringRes descriptionRes: Int,
        priority: Int
    ) {
        val systemEventsChannel = NotificationChannel(
            context.getString(idRes),
            context.getString(descriptionRes),
            priority
        )
        systemEventsChannel.enableLights(true)
        systemEventsChannel.enableVibration(false)
        systemEventsChannel.setSound(null, null)
        notificationManager.createNotificationChannel(systemEventsChannel)
    }

    /**
     * Computes the migration flag and audio attributes on the calling thread, then does all
     * channel work on Dispatchers.IO through launchWithHandler on GlobalScope, so initialize
     * returns before the channels exist.
     */
    private fun refresh(context: Context) {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val applicationContext = context.applicationContext
        val cache = MigrationCacheCache(applicationContext)

        // Captured once before the coroutine starts; the later markSoundsMigrated call inside the
        // coroutine does not change it for this run.
        val isMigrated = cache.isSoundsMigrated()

        // Attributes are needed only for the one-time sound migration; once it is done, no custom
        // sound is set and new channels use the system default.
        val defaultAttributes =
            if (isMigrated) {
                null
            } else {
                AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .build()
            }

        GlobalScope.launchWithHandler(Dispatchers.IO) {
            // Iterates a hash map, so the order of channel creation is not fixed; channelId is the
            // id string resource, pair.first the name resource and pair.second the event type.
            for ((channelId, pair) in eventChannelMap) {
                // задаем прочность канала
                val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
                // Existing channels are skipped, so sound, importance and other settings from the
                // user or an earlier run are not overwritten here.
                if (notificationManager.getNotificationChannel(context.getString(channelId)) == null) {
                    val channel = NotificationChannel(
                        context.getString(channelId), context.getString(pair.first),
                        importance
                    )
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
                    channel.enableLights(true)
                    channel.enableVibration(true)
                    if (!isMigrated) {
                        // Looks up the sound stored for this event type, for example type 3 for
                        // the sound channel; a null result leaves the default sound in place.
                        val uriString = RingtoneStore.getStoredSoundUri(context, pair.second)
                        if (uriString != null) {
                            val eventSound = Uri.parse(uriString)
                            channel.setSound(eventSound, defaultAttributes)
                        }
                    }
                    notificationManager.createNotificationChannel(channel)
                }
            }
            // Set after the loop, so only channels created before the flag is first recorded get
            // stored sounds; channels first created in a later run start with the default sound.
            cache.markSoundsMigrated()
            createSystemChannels(context, notificationManager)
        }
    }

    companion object {
        @StringRes
        fun getChannelNameResId(eventType: Int): Int {
            // Maps an event type to the channel-id string resource that refresh uses, for example
            // 17 gives camera_events_channel_event_line_crossing; types missing from the table
            // fall back to the unknown channel.
            return sortedChannelMap[eventType] ?: R.string.camera_events_channel_event_unknown
        }

        fun initialize(context: Context) {
            // Notification channels exist only from Android O, so older versions create nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return
            }

            // Validation runs before refresh, so a table mismatch fails on the calling thread
            // before any channel is created.
            validateChannels()
            OldNotificationChannelManager().refresh(context)
        }

        private fun validateChannels() {
            // Both tables must hold the same number of channels; for example, adding event type 23
            // to only one of them throws here.
            if (eventChannelMap.size != sortedChannelMap.size) {
                throw IllegalStateException("Notification channels count is different")
            }
            // Each channel id in the sorted table must be a key of eventChannelMap; the event type
            // stored in the pair is not compared.
            for ((eventType, channelId) in sortedChannelMap) {
                validateEvent(eventType, channelId)
            }
        }

        private fun validateEvent(eventType: Int, channelId: Int) {
            if (eventChannelMap[channelId] == null) {
                throw IllegalStateException("Notification channels is different: channel for Event Type = $eventType not found")
            }
        }

        /**
         * Keyed by channel-id string resource; each value pairs the user-visible channel name
         * resource with the event type that refresh passes to RingtoneStore.
         */
        private val eventChannelMap = hashMapOf(
            // Unlike the sorted channel map, here sequence is not important.
            R.string.camera_events_channel_event_on to (R.string.event_on to 1),
            R.string.camera_events_channel_event_off to (R.string.event_off to 2),
            R.string.camera_events_channel_event_motion to (R.string.event_motion to 0),
            R.string.camera_events_channel_event_sound to (R.string.event_sound to 3),
            R.string.camera_events_channel_event_temperature to (R.string.event_temperature to 4),
            R.string.camera_events_channel_event_high_body_temperature to (R.string.event_high_body_temperature to
                    13),
            R.string.camera_events_channel_event_subscription_expiration_coming to (R.string.subscription_expiration_coming to
                    15),
            R.string.camera_events_channel_event_subscription_expired to (R.string.subscription_expired to
                    16),
            R.string.camera_events_channel_event_camera_shared to (R.string.phone_sharing_event_chanel_camera_shared_name to
                    14),
            R.string.camera_events_channel_event_line_crossing to (R.string.analytic_event_name_crossing to
                    17),
            R.string.camera_events_channel_event_area_invasion to (R.string.analytic_event_area_invasion to
                    18),
            R.string.camera_events_channel_event_tampering to (R.string.analytic_event_area_tampering to
                    19),
            R.string.camera_events_channel_event_loitering to (R.string.analytic_event_loitering to
                    20),
            R.string.camera_events_channel_event_object_removal to (R.string.analytic_event_object_removal to
                    21),
            R.string.camera_events_channel_event_exported_archive to (R.string.exported_archive_push_category_name to
                    22),
            R.string.camera_events_channel_event_unknown to (R.string.event_unknown to -1)
        )

        /**
         * Declared after eventChannelMap; its init fills the tree through compareEventTypes.
         */
        private val sortedChannelMap = EventChannelMap()

        /**
         * Orders event types numerically, except that -1 ranks after every other type, so 22 sorts
         * before -1 while 0 sorts before 1.
         */
        private fun compareEventTypes(
            currentEventType: Int,
            nextEventType: Int
        ): Int = when {
            currentEventType == -1 -> 1
            nextEventType == -1 -> -1
            currentEventType < nextEventType -> -1
            currentEventType == nextEventType -> 0
            else -> 1
        }
    }
}
