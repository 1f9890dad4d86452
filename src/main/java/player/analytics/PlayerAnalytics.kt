/*
 * Sends player-screen analytics events to Firebase, each tagged with shared context read from the
 * player controller. Public log methods build a Bundle, often with an EventCounter index, and pass
 * it to the private Bundle.logEvent extension, which adds camera status, tariff, play mode,
 * archive source, orientation and a per-instance session id before sending. The controller is held
 * weakly, so once it is gone events are silently dropped, though counters bumped while building a
 * bundle still advance. Some calls depend on order: logPtzOpened enables PTZ counting,
 * logPlayerScreenshot arms logScreenshotMinimized, logCameraSettingsOpened arms the after-settings
 * report in logPlayerLoad, and markLoadPending re-arms logPlayerLoad.
 */
package player.analytics

import android.content.res.Configuration
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.zentarix.client.model.AppSettings
import com.zentarix.client.ui.player.PlayerController
import com.zentarix.client.utility.kt.WeakActivityHolder
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.abs

class PlayerAnalytics(playerController: PlayerController) : KoinComponent {
    /**
     * A fresh id per instance, sent as player_context_id with every event that goes through
     * Bundle.logEvent, so events from one player can be grouped.
     */
    private val sessionId = UUID.randomUUID().toString()
    private val controllerHolder = WeakActivityHolder(playerController)
    private val orientationEvent = EventCounter("orientation_change")
    private val playerEvents = EventCounter("player_events")
    private val pttEvent = EventCounter("ptt")
    private val calendarOpened = EventCounter("calendar_opened")
    private val calendarMonthChanged =
        EventCounter("calendar_month_changed")

    private val playerZoomed = EventCounter("player_zoomed")
    private val playerPaused = EventCounter("player_paused")

    private val timelineArchiveToLive = EventCounter("timeline_archive_to_live")
    private val timelineDayChanged = EventCounter("timeline_day_changed")
    private val timelineZoom = EventCounter("timeline_zoom")
    private val timelineArchiveSelected = EventCounter("timeline_archive_selected")
    private val timelineDateTap = EventCounter("timeline_date_tap")
    /**
     * Two-digit 24-hour value in the default locale; a time of 14:30 gives "14".
     */
    private val hourFormat = SimpleDateFormat("HH", Locale.getDefault())
    private val landTopPanelExpanded = EventCounter("land_top_panel_expanded")
    private val land2Tap = EventCounter("land_2_tap")
    private val landSideTap = EventCounter("land_side_tap")
    private val landFling = EventCounter("land_fling")
    private val cameraSettingsOpened = EventCounter("camera_settings_opened")
    private val cameraSettingsItemClicked = EventCounter("camera_settings_item_clicked")

    /**
     * Lazy Koin injection; the Firebase instance is resolved on the first `analytics.value`
     * access, not at construction.
     */
    private val analytics =
        inject<FirebaseAnalytics>()

    private val archiveLive: EventCounter

    /**
     * Decided once at construction: archive_live indices are written only if the archive could be
     * viewed then, from a local or remote source, but the counter still advances either way.
     */
    init {
        val activity = playerController
        val viewArchiveStatus = activity.canViewArchive()
                && (activity.server.hasLocalArchive() ||
                activity.camera2.isRemoteArchiveActive())
        archiveLive = EventCounter("archive_live", viewArchiveStatus)
    }

    /**
     * Null until logPtzOpened runs, so PTZ fling counting and tap indices do nothing before that;
     * each opening replaces both with fresh counters starting at zero.
     */
    private var ptzFling: EventCounter? = null
    private var ptzUiTap: EventCounter? = null

    /**
     * Called by logPlayerLoad only when this instance's first load is logged.
     */
    private fun logLoadOnStart(controller: PlayerController) = Bundle()
        .apply {
            putString("play_mode", controller.playbackModeName)
            val canViewEvents = controller.canViewEvents()
            putBoolean("is_events_button_active", canViewEvents)
            val canUsePushToTalk = controller.canUsePushToTalk()
            putBoolean("is_ptt_button_active", canUsePushToTalk)
            val canUsePtz = controller.canUsePtz()
            putBoolean("is_ptz_button_active", canUsePtz)
        }
        .logEvent("player_load_on_start")

    // The event is named after the counter's transitions key.
    private fun EventCounter.logCounter() {
        // count runs inside the builder, before the controller check, so the index advances even
        // if the event is dropped; the third zoom sends player_zoomed_transitions with
        // player_zoomed_transitions_i = 2.
        logEvent(transitionsName) {
            count(this)
        }
    }

    private fun Bundle.logEvent(eventName: String) {
        // Without a live controller nothing is sent, and the caller's bundle is discarded.
        val pc = controllerHolder.getActivity() ?: return

        // When both are available, local wins over remote.
        val archivePlayback = when {
            !pc.canViewArchive() -> "none"
            pc.server.hasLocalArchive() -> "local"
            pc.camera2.isRemoteArchiveActive() -> "remote"
            else -> "none"
        }

        // Any value other than portrait or landscape, such as ORIENTATION_UNDEFINED, reports
        // "undefined".
        val orientationInfo = when (pc.resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> "portrait"
            Configuration.ORIENTATION_LANDSCAPE -> "landscape"
            else -> "undefined"
        }

        // Shared keys are put after the caller's own values, so a caller key of the same name,
        // such as play_mode, is replaced here.
        putString(
            "camera_online_status",
            when {
                pc.camera2.isOnline -> "online"
                pc.camera2.isImitatingOffline -> "imitates_offline"
                else -> "offline"
            }
        )
        // With no tariff, a null string is stored under this key.
        putString("camera_tariff_id", pc.camera2.tariff?.id)

        putString("play_mode", pc.playbackModeName)
        putString("archive_recording", archivePlayback)
        putString("orientation_info", orientationInfo)

        putString("player_context_id", sessionId)

        analytics.value.logEvent(eventName, this)
    }

    /**
     * The builder always runs, even if the event is later dropped, so its counter increments and
     * side effects, such as settingsOpenedAt, still happen.
     */
    private fun logEvent(name: String, b: Bundle.() -> Unit) {
        val bundle = Bundle()
        bundle.b()
        bundle.logEvent(name)
    }

    fun logOrientationChanged(portrait: Boolean, isSensorChanged: Boolean) {
        logEvent("orientation_changed") {
            orientationEvent.count(this)
            putString("orientation", if (portrait) "portrait" else "landscape")
            putString("sensor", if (isSensorChanged) "sensor" else "button")
        }
    }

    fun logScreenshotMinimized() {
        // Reports only when a screenshot is pending, then clears it, so each screenshot gives at
        // most one minimized report.
        pendingScreenshot?.apply {
            Bundle()
                .apply {
                    // Measured from the time logPlayerScreenshot recorded; 2600 ms gives 2.6,
                    // which rounds to 3.
                    val elapsedSeconds = (System.currentTimeMillis() - nativeScreenshotTimestamp) / 1000f
                    putTaggedInt("elapsed_seconds", Math.round(elapsedSeconds))
                    putString("method", method)
                }

                .logEvent("screenshot_app_minimized")

            // Cleared even if the event was dropped for lack of a controller.
            pendingScreenshot = null
        }
    }

    /**
     * Starts armed, so the first load is logged; markLoadPending re-arms it.
     */
    private var pendingLoad: Boolean = true

    fun logPlayerLoad() {
        if (!pendingLoad) return
        // Disarmed before the controller check, so a load seen after the controller is gone is
        // used up without being logged.
        pendingLoad = false

        val controller = controllerHolder.getActivity() ?: return
        val bundle = Bundle()
        // Index 0 marks the first load of this instance, which also triggers player_load_on_start.
        val archiveLiveIndex = archiveLive.count(bundle)
        if (archiveLiveIndex == 0)
            logLoadOnStart(controller)

        if (controller.isLiveMode()) {
            // The live player type comes from the stored app setting, not from the player in use.
            val usedPlayer = if (AppSettings.getUseWebrtcPlayer(controller.applicationContext))
                "webrtc"
            else
                "libvlc"
            bundle.putString("player_type_in_live_mode", usedPlayer)
        }
        bundle.logEvent("player_load")

        // Reported only when the player comes back soon after camera settings were opened.
        val settingsBackTime = System.currentTimeMillis() - settingsOpenedAt
        // With settingsOpenedAt at 0, the difference is the full epoch time, so nothing is sent; a
        // return 3400 ms after opening sends time 3.
        if (settingsBackTime < 8000) {
            Bundle()
                .apply {
                    putTaggedInt("time", Math.round(settingsBackTime / 1000f))
                }
                .logEvent("after_settings_returned")
        }
        // Reset so one settings visit is reported after at most one load.
        settingsOpenedAt = 0L
    }

    fun logPlayerZoomed() = playerZoomed.logCounter()

    private data class ScreenShotInfo(val nativeScreenshotTimestamp: Long, val method: String)

    /**
     * Arms logScreenshotMinimized; a second screenshot before it runs replaces the earlier pending
     * one.
     */
    fun logPlayerScreenshot(method: String) = Bundle()
        .apply {
            putString("method", method)

            pendingScreenshot = ScreenShotInfo(System.currentTimeMillis(), method)
        }
        .logEvent("player_screenshot")

    private var pendingScreenshot: ScreenShotInfo? = null

    fun logPlayerPaused() = playerPaused.logCounter()

    fun logPttCompleted(messageSize: Int) = Bundle()
        .apply {
            putTaggedInt("message_length", messageSize)
        }
        .logEvent("ptt_completed")

    fun logPttPressed() = pttEvent.logCounter()

    /**
     * Returns null and logs nothing until logPtzOpened has created the counter.
     */
    fun logPtzFling() = ptzFling?.logCounter()

    fun logPtzOpened() {
        // Without a controller the counters are left as they were and nothing is sent.
        val pc = controllerHolder.getActivity() ?: return

        ptzFling = EventCounter("ptz_fling")
        ptzUiTap = EventCounter("ptz_ui_tap")

        Bundle()
            .apply {
                putString("play_mode", pc.playbackModeName)
            }
            .logEvent("ptz_opened")
    }

    /**
     * The event name is ptz_ui_tap, while the index goes under ptz_ui_tap_transitions keys, and is
     * left out before PTZ is opened.
     */
    fun logPtzUiTap(command: String) =
        logEvent("ptz_ui_tap") {
            putString("command", command)
            ptzUiTap?.count(this)
        }

    fun logTimelineZoomLevel(zoomValue: Double, localTime: Date) =
        logEvent(timelineArchiveSelected.name) {
            timelineArchiveSelected.count(this)
            putTaggedInt("timeline_zoom", Math.round(zoomValue).toInt())
            putFloat("timeline_zoom_f", zoomValue.toFloat())
            putString("timeline_hour", hourFormat.format(localTime))
        }

    fun logTimelineArchiveToLive() = timelineArchiveToLive.logCounter()

    fun logTimelineDateTap() = timelineDateTap.logCounter()

    fun logTimelineDayChanged() = timelineDayChanged.logCounter()

    fun logTimelineZoomMethod(method: String) =
        logEvent(timelineZoom.name) {
            timelineZoom.count(this)
            putString("method", method)
        }

    /**
     * Skips Bundle.logEvent, so this screen view carries no shared context or session id, but it
     * is still sent only while the controller is alive.
     */
    fun logScreenView(screenName: String) {
        controllerHolder.getActivity() ?: return

        analytics.value.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, "plr")
            }
        )
    }

    fun markLoadPending() {
        pendingLoad = true
    }

    fun logArchiveSpeedReset() {
        // Carries only the shared context keys.
        Bundle()
            .logEvent("archive_speed_reset_adc")
    }

    fun logCalendarDayChanged(dayDelta: Int) {
        Bundle()
            .apply {
                putTaggedInt("delta_day_index", dayDelta)
                // A move of -3 days sends -3 and 3.
                putTaggedInt("delta_day_index_absolute", abs(dayDelta))
            }
            .logEvent("calendar_day_changed")
    }

    fun logCalendarMonthChanged(next: Boolean, bySwipe: Boolean) {
        logEvent("calendar_month_changed") {
            calendarMonthChanged.count(this)
            putString("direction", if (next) "next" else "prev")
            putString("method", if (bySwipe) "swipe" else "button")
        }
    }

    fun logCalendarOpened() {
        calendarOpened.logCounter()
    }

    fun logPlayerEvents() {
        playerEvents.logCounter()
    }

    fun logCameraSettingsItem(item: String) {
        // Sent under camera_settings_item_clicked with only the item name; no counter index is
        // written.
        logEvent(cameraSettingsItemClicked.name) {
            putString("item", item)
        }
    }

    /**
     * Epoch milliseconds of the last settings opening; 0 means none since the last logged load.
     */
    private var settingsOpenedAt: Long = 0

    fun logCameraSettingsOpened() {
        logEvent(cameraSettingsOpened.name) {
            cameraSettingsOpened.count(this)
            // Set inside the builder, so the time is recorded even when the event itself is
            // dropped.
            settingsOpenedAt = System.currentTimeMillis()
        }
    }

    fun logLand2Tap() = land2Tap.logCounter()

    fun logLandFling() = landFling.logCounter()

    fun logLandSideTap() = landSideTap.logCounter()

    fun logLandTopPanelExpanded() = landTopPanelExpanded.logCounter()

    companion object {
        /** The analytics of the last player that registered; other screens log player events to it. */
        private var registered: WeakReference<PlayerAnalytics>? = null

        @JvmStatic
        fun register(analytics: PlayerAnalytics) {
            registered = WeakReference(analytics)
        }

        /** Null once that player is gone. */
        @JvmStatic
        fun getRegistered(): PlayerAnalytics? = registered?.get()
    }
}
