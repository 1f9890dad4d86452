/*
 * States for loading and saving a schedule: four phases that carry no data, plus
 * ScheduleAvailable, which holds the selectable motion modes and each day's list of ScheduleCut
 * intervals.
 */
package com.zentarix.client.ui.recordingschedule

import com.zentarix.client.common.model.MotionMode
import com.zentarix.client.common.model.WeekDay

sealed class ScheduleState {

    object Loading : ScheduleState()
    object Saving : ScheduleState()
    object Idle : ScheduleState()
    object Failed : ScheduleState()

    data class ScheduleAvailable(
        val availableModes: List<MotionMode>,
        val schedule: Map<WeekDay, List<ScheduleCut>>
    ) : ScheduleState()
}
