/*
 * Recording schedule whose day entries are interval records, with the data type fixed to INTERVAL
 * by the constructor rather than taken from callers. Each day list overrides Schedule's with a
 * narrower element type, and the same list is also passed up. Schedule's getters and equality
 * therefore read these lists, and this class adds its own checks on top.
 */
package com.zentarix.sdk.network.data.v5

class RecordingScheduleInterval(
    timezone: String?,
    defaultMode: RecordingScheduleMode?,
    override val mondaySchedule: List<RecordingDayScheduleInterval>?,
    override val tuesdaySchedule: List<RecordingDayScheduleInterval>?,
    override val wednesdaySchedule: List<RecordingDayScheduleInterval>?,
    override val thursdaySchedule: List<RecordingDayScheduleInterval>?,
    override val fridaySchedule: List<RecordingDayScheduleInterval>?,
    override val saturdaySchedule: List<RecordingDayScheduleInterval>?,
    override val sundaySchedule: List<RecordingDayScheduleInterval>?
) : RecordingSchedule(
    timezone,
    ScheduleDataType.INTERVAL,
    defaultMode,
    mondaySchedule,
    tuesdaySchedule,
    wednesdaySchedule,
    thursdaySchedule,
    fridaySchedule,
    saturdaySchedule,
    sundaySchedule
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires exactly this class, so a timestamp schedule or any subclass never compares
        // equal, even with matching lists.
        if (RecordingScheduleInterval::class.java != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as RecordingScheduleInterval

        if (mondaySchedule != other.mondaySchedule) return false
        if (tuesdaySchedule != other.tuesdaySchedule) return false
        if (wednesdaySchedule != other.wednesdaySchedule) return false
        if (thursdaySchedule != other.thursdaySchedule) return false
        if (fridaySchedule != other.fridaySchedule) return false
        if (saturdaySchedule != other.saturdaySchedule) return false
        if (sundaySchedule != other.sundaySchedule) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds each day list into Schedule's hash with multiplier 31, counting null as 0. With
        // all seven lists null, the result is the base hash times 31^7, wrapping on overflow.
        var result = super.hashCode()
        result = 31 * result + (mondaySchedule?.hashCode() ?: 0)
        result = 31 * result + (tuesdaySchedule?.hashCode() ?: 0)
        result = 31 * result + (wednesdaySchedule?.hashCode() ?: 0)
        result = 31 * result + (thursdaySchedule?.hashCode() ?: 0)
        result = 31 * result + (fridaySchedule?.hashCode() ?: 0)
        result = 31 * result + (saturdaySchedule?.hashCode() ?: 0)
        result = 31 * result + (sundaySchedule?.hashCode() ?: 0)
        return result
    }
}
