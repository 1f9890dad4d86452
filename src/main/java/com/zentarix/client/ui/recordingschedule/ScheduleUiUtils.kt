/*
 * Maps weekdays and schedule cuts to what the schedule screens display. Each weekday maps to a
 * short or full name string resource. A `ScheduleCut` becomes a `TimeFrameView` selection coloured
 * by its motion mode.
 */
package com.zentarix.client.ui.recordingschedule

import android.content.Context
import androidx.annotation.StringRes
import com.extcam.cameraviewer.R
import com.zentarix.client.common.model.MotionMode
import com.zentarix.client.common.model.WeekDay
import com.zentarix.client.simpleui.views.TimeFrameView

/**
 * The `when` has no `else` branch, so a new `WeekDay` value stops compilation until it is mapped
 * here.
 */
@StringRes
fun WeekDay.getWeekDayShortNameRes(): Int = when (this) {
    WeekDay.MON -> R.string.mon_short
    WeekDay.TUE -> R.string.tue_short
    WeekDay.WED -> R.string.wed_short
    WeekDay.THU -> R.string.thu_short
    WeekDay.FRI -> R.string.fri_short
    WeekDay.SAT -> R.string.sat_short
    WeekDay.SUN -> R.string.sun_short
}

/**
 * Supplies the toolbar title for the weekday settings screen.
 */
@StringRes
fun WeekDay.getWeekDayNameRes(): Int = when (this) {
    WeekDay.MON -> R.string.monday
    WeekDay.TUE -> R.string.tuesday
    WeekDay.WED -> R.string.wednesday
    WeekDay.THU -> R.string.thursday
    WeekDay.FRI -> R.string.friday
    WeekDay.SAT -> R.string.saturday
    WeekDay.SUN -> R.string.sunday
}

/**
 * The minute range is passed through unchanged; only the colour is resolved from the mode using
 * `context`.
 */
fun ScheduleCut.toTimeFrameItem(context: Context): TimeFrameView.Selection = TimeFrameView.Selection(
    mode.getRecordingModeColor(context),
    fromMinutes, toMinutesInclusive,
    mode
)
