/*
 * Defines the listener that archive playback reports to and the value it reports.
 * ArchivePositionRequest builds each ArchivePosition from a player's fragment report.
 */
package playback

/**
 * The player's side of the video surface: what archive playback reports back to the screen.
 */
interface VideoSurface {

    interface VideoSurfaceListener {
        fun onArchivePosition(record: ArchivePosition)
    }

    /**
     * The archive fragment being played: its start time (ms since the epoch) and length (ms), the
     * speed the server plays it at and the speed the user asked for.
     */
    data class ArchivePosition(
        val time: Long,
        val duration: Long,
        val actualSpeed: Int,
        val requestedSpeed: Int
    )
}
