/*
 * Pairs the motion modes a camera offers with the schedule cuts of one weekday.
 */
package com.zentarix.client.ui.recordingschedule

import com.zentarix.client.common.model.MotionMode

data class DayScheduleWithModes(
    val availableModes: List<MotionMode>,
    val daySchedule: List<ScheduleCut>
)
