/*
 * Carries a camera id with start and end times, exposed as a range.
 */
package app.archive

import kotlin.ranges.LongRange as TimeRange

data class ArchiveRecordsRequest(
    val cameraId: String,
    val fromTime: Long,
    val toTime: Long,
) {
    /**
     * Both ends are inclusive, so 100 to 200 contains both; if toTime is below fromTime, the range
     * is empty.
     */
    val timeRange: TimeRange = TimeRange(
        fromTime,
        toTime,
    )
}
