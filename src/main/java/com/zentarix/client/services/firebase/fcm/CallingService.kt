/*
 * Runs a doorbell call as a foreground service. onStartCommand parses the push into a CameraEvent,
 * looks up the preview bitmap, posts the ongoing call notification, starts the ringtone and
 * schedules the missed-call timeout. The running instance is kept in a static field that
 * getInstance reads, and handleIntent acts on a tapped action. Every ending (answer, decline or
 * timeout) goes through stopSelf. onDestroy then cancels the timeout, stops the ringtone and
 * clears the instance. event and bitmap are kept so the timeout can build the missed-call
 * notification.
 */
package com.zentarix.client.services.firebase.fcm

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import app.cache.BitmapCache
import app.ringtone.RingtoneStore
import com.extcam.cameraviewer.R
import com.zentarix.client.legacy.CameraEvent
import com.zentarix.client.ui.PlayerLauncher
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.utility.CameraContextProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Foreground service of an incoming doorbell call (event type 11). CloudMessagingHandler starts it
 * with the push data ("CLOUD_MESSAGE") and the cache tag of the preview
 * ("NOTIFICATION_LARGE_PREVIEW_TAG"). It rings and shows a call notification whose Answer and
 * Decline actions come back through [CallingBroadcastReceiver]; an unanswered call ends as a
 * missed call after [RING_TIMEOUT_MS].
 */
class CallingService : Service(), KoinComponent {

    private val bitmapCache: BitmapCache by inject()

    /**
     * The handler is on the main looper, so the timeout runs on the main thread like the service
     * callbacks.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One Runnable is kept so the same object can be removed before rescheduling and on destroy.
     */
    private val missedCall = Runnable { onMissedCall() }

    /**
     * Set by the latest start command, so handleIntent and the timeout know which camera rang.
     */
    private var event: CameraEvent? = null
    private var bitmap: Bitmap? = null
    private var ringtone: Ringtone? = null

    /**
     * The service is only started, never bound; binding returns no interface.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // onDestroy clears this field only while it still points to this object, so an older
        // service's destroy never clears a newer one.
        instance = this
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        @Suppress("UNCHECKED_CAST")
        val data = intent?.getSerializableExtra(EXTRA_MESSAGE) as? Map<String, String>
        if (data == null) {
            // Without push data there is nothing to ring for. START_NOT_STICKY keeps the system
            // from restarting the service without an intent.
            stopSelf()
            return START_NOT_STICKY
        }
        val event = FcmUtils.parseCameraEvent(data)
        this.event = event
        // With no preview tag, bitmap is null and the notification has no picture.
        bitmap = intent.getStringExtra(EXTRA_PREVIEW_TAG)?.let { bitmapCache.get(it, true) }
        // CameraEvent.DOORBELL is the notification id, so a later start replaces the same
        // notification.
        startForeground(CameraEvent.DOORBELL, buildNotification(event))
        startRinging()
        // A second push while the phone rings restarts the timeout rather than adding another one.
        // For example, pushes at 0 s and 60 s end the call at 240 s.
        handler.removeCallbacks(missedCall)
        handler.postDelayed(missedCall, RING_TIMEOUT_MS)
        return START_NOT_STICKY
    }

    /**
     * Handles the notification's actions: Answer opens the player of the ringing camera, Decline
     * only ends the call. Either way the ringing stops.
     */
    fun handleIntent(intent: Intent, cameraStore: CamerasProvider, utils: CameraContextProvider) {
        // Copied to a local value so that the null check holds for the mutable field.
        val event = event
        if (intent.action == ACTION_ANSWER && event != null) {
            // The player is started from the service context for the server and camera of the
            // event that rang.
            PlayerLauncher(TAG, cameraStore, utils)
                .withServer(event.serverId, event.cameraId)
                .start(this)
        }
        // stopSelf leads to onDestroy, which stops the ringtone and the timeout. Decline, and an
        // Answer with no event, take only this step.
        stopSelf()
    }

    override fun onDestroy() {
        // Without this, the timeout could still post a missed-call notification after the call was
        // answered or declined.
        handler.removeCallbacks(missedCall)
        ringtone?.stop()
        ringtone = null
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    private fun onMissedCall() {
        event?.let {
            // The missed-call notification reuses the kept preview and is stamped with the moment
            // of the timeout, at default priority instead of the call's maximum.
            FcmUtils.showMissedCallNotification(
                applicationContext,
                it,
                FcmUtils.getEventTag(it).eventObjectName,
                bitmap,
                System.currentTimeMillis(),
                NotificationCompat.PRIORITY_DEFAULT
            )
        }
        stopSelf()
    }

    private fun startRinging() {
        // A sound stored for the doorbell event wins; without one, the system's default ringtone
        // plays.
        val stored = RingtoneStore.getStoredSoundUri(this, CameraEvent.DOORBELL)
        val uri = stored?.let { Uri.parse(it) } ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        // Stops a ringtone left from an earlier start before this field is replaced, so that
        // earlier ringtone is not left playing.
        ringtone?.stop()
        // getRingtone can return null; then nothing rings and ringtone stays null.
        ringtone = RingtoneManager.getRingtone(this, uri)?.also { it.play() }
    }

    /**
     * Builds the call notification at maximum priority. Tapping its body sends the same Answer
     * broadcast as the Answer action. Being ongoing and not auto-cancelled, it stays until the
     * service ends.
     */
    private fun buildNotification(event: CameraEvent) =
        FcmUtils.createNotificationWithBitmap(
            this,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels exist from Android O, so only then is a channel name
                // passed.
                getString(OldNotificationChannelManager.getChannelNameResId(CameraEvent.DOORBELL))
            } else {
                null
            },
            event.timestamp,
            FcmUtils.getNotificationTitle(this, event),
            FcmUtils.getEventTag(event).eventObjectName,
            bitmap,
            NotificationCompat.PRIORITY_MAX,
            actionIntent(ACTION_ANSWER)
        )
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setOngoing(true)
            .setAutoCancel(false)
            .addAction(0, getString(R.string.doorbell_call_answer), actionIntent(ACTION_ANSWER))
            .addAction(0, getString(R.string.doorbell_call_decline), actionIntent(ACTION_DECLINE))
            .build()

    private fun actionIntent(action: String): PendingIntent {
        // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with the same request code;
        // FLAG_IMMUTABLE is added from Android M.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // The action string's hash is the request code, so Answer and Decline get separate
        // PendingIntents and one does not overwrite the other.
        return PendingIntent.getBroadcast(
            this,
            action.hashCode(),
            Intent(this, CallingBroadcastReceiver::class.java).setAction(action),
            flags
        )
    }

    companion object {
        private const val TAG = "CallingService"
        private const val EXTRA_MESSAGE = "CLOUD_MESSAGE"
        private const val EXTRA_PREVIEW_TAG = "NOTIFICATION_LARGE_PREVIEW_TAG"
        const val ACTION_ANSWER = "com.extcam.cameraviewer.DOORBELL_ANSWER"
        const val ACTION_DECLINE = "com.extcam.cameraviewer.DOORBELL_DECLINE"

        /** Same span after which CloudMessagingHandler treats a doorbell push as expired. */
        private const val RING_TIMEOUT_MS = 180000L

        /**
         * Volatile so that the writes in onCreate and onDestroy are seen by getInstance on any
         * thread.
         */
        @Volatile
        private var instance: CallingService? = null

        /** The running call service, or null when no call rings. */
        @JvmStatic
        fun getInstance(): CallingService? = instance
    }
}
