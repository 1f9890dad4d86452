/*
 * Sealed base for recording schedules: it adds a default recording mode on top of Schedule and
 * passes the timezone, data type and seven per-day lists unchanged to the Schedule constructor.
 */
package com.zentarix.sdk.network.data.v5

sealed class RecordingSchedule(
    timezone: String?,
    dataType: ScheduleDataType?,
    val defaultMode: RecordingScheduleMode?,
    mondaySchedule: List<DaySchedule>?,
    tuesdaySchedule: List<DaySchedule>?,
    wednesdaySchedule: List<DaySchedule>?,
    thursdaySchedule: List<DaySchedule>?,
    fridaySchedule: List<DaySchedule>?,
    saturdaySchedule: List<DaySchedule>?,
    sundaySchedule: List<DaySchedule>?
) :
    Schedule(
        timezone,
        dataType,
        mondaySchedule,
        tuesdaySchedule,
        wednesdaySchedule,
        thursdaySchedule,
        fridaySchedule,
        saturdaySchedule,
        sundaySchedule
    )
