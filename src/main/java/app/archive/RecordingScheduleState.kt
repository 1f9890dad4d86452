/*
 * Models a recording schedule as either empty or as supported modes plus per-weekday lists of day
 * spans.
 */
package app.archive

import com.zentarix.client.common.model.MotionMode
import com.zentarix.client.common.model.WeekDay

sealed class RecordingScheduleState {

    /**
     * Single shared instance, so callers can test emptiness with an is check.
     */
    object RecordingScheduleEmpty : RecordingScheduleState()

    data class RecordingScheduleEntity(
        val supportedModes: List<MotionMode>,
        val weekSchedule: Map<WeekDay, List<RecordingDayScheduleEntity>>,
    ) : RecordingScheduleState()
}
