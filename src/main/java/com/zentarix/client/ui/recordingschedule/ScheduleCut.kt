package com.zentarix.client.ui.recordingschedule

import com.zentarix.client.common.model.MotionMode

/**
 * A recording interval in one MotionMode, bounded by fromMinutes and an inclusive end,
 * toMinutesInclusive.
 */
data class ScheduleCut(val mode: MotionMode, val fromMinutes: Int, val toMinutesInclusive: Int)
