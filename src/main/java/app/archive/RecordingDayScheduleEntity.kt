/*
 * Describes one span within a day, with an inclusive end, and its motion mode.
 */
package app.archive

import com.zentarix.client.common.model.MotionMode

data class RecordingDayScheduleEntity(
    val fromMillis: Long,
    val toMillisInclusive: Long,
    val mode: MotionMode,
)
