/*
 * Measures how long the player takes to open: markStart records the first start time, and
 * reportPlayerOpened sends the elapsed whole seconds to Firebase once, as a raw value and as a
 * bucketed event name.
 */
package analytics

import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import logging.Logger

/**
 * Sentinel meaning no start has been recorded yet.
 */
private const val startTimeNotStarted = Long.MIN_VALUE

/**
 * Helper for measure time to open player scene in seconds
 */
class PlayerOpenTimer constructor(
    private val firebaseAnalytics: FirebaseAnalytics,
    private val logger: Logger,
) {
    private var startTimeMillis = startTimeNotStarted
    private val hasStarted: Boolean
        get() = startTimeMillis != startTimeNotStarted
    private var reported = false

    fun markStart() {
        // Later calls keep the first timestamp, so repeated starts don't shorten the measured
        // time.
        if (!hasStarted) {
            startTimeMillis = System.currentTimeMillis()
        }
    }

    fun reportPlayerOpened() {
        if (!hasStarted) {
            logger.warn("onPlayerStart called, by onCamerasOrGroupsLoaded not, this should not happen")
            return
        }

        if (reported) { // measure time for the first player event only
            return
        }
        reported = true

        // Integer division truncates, so 2999 ms gives 2.
        val playerOpenDurationSec = (System.currentTimeMillis() - startTimeMillis) / 1000 // sec
        // For example, 7 seconds falls in 5_9_sec, giving the event player_open_in_5_9_sec;
        // anything under 2 seconds maps to 1_sec.
        val playerOpenTimeGroupName = when (playerOpenDurationSec) {
            0L, 1L -> "1_sec"
            2L -> "2_sec"
            3L -> "3_sec"
            4L -> "4_sec"
            in 5L..9L -> "5_9_sec"
            else -> "10_plus_sec"
        }

        logger.debug("user opened player in $playerOpenTimeGroupName")

        firebaseAnalytics.logEvent(
            "to_player_transition_time",
            bundleOf("seconds" to playerOpenDurationSec)
        )
        firebaseAnalytics.logEvent(
            "player_open_in_$playerOpenTimeGroupName",
            bundleOf("seconds" to playerOpenDurationSec)
        )
    }

}
