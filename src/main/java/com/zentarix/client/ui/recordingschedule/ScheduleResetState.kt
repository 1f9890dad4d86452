/*
 * Result of a schedule reset: either idle, or success carrying a list of WeekDay values.
 */
package com.zentarix.client.ui.recordingschedule

import com.zentarix.client.common.model.WeekDay

sealed class ScheduleResetState {
    object ScheduleResetIdle : ScheduleResetState()
    data class ScheduleResetSucceed(val days: List<WeekDay>): ScheduleResetState()
}
