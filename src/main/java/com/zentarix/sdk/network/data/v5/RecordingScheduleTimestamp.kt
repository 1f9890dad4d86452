/*
 * Recording schedule whose day entries are timestamp records, with the data type fixed to
 * TIMESTAMP by the constructor. The typed day lists override Schedule's and are also passed up.
 * Schedule's equality and hashing therefore read the same lists through the overridden getters,
 * and this class adds its own checks on top.
 */
package com.zentarix.sdk.network.data.v5

class RecordingScheduleTimestamp(
    timezone: String?,
    defaultMode: RecordingScheduleMode?,
    override val mondaySchedule: List<DayScheduleTimestamp>?,
    override val tuesdaySchedule: List<DayScheduleTimestamp>?,
    override val wednesdaySchedule: List<DayScheduleTimestamp>?,
    override val thursdaySchedule: List<DayScheduleTimestamp>?,
    override val fridaySchedule: List<DayScheduleTimestamp>?,
    override val saturdaySchedule: List<DayScheduleTimestamp>?,
    override val sundaySchedule: List<DayScheduleTimestamp>?
) : RecordingSchedule(
    timezone,
    ScheduleDataType.TIMESTAMP,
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
        // Only an object of exactly this class can be equal, so an interval schedule with
        // identical fields is not.
        if (RecordingScheduleTimestamp::class.java != other?.javaClass) return false
        // Schedule's check covers timezone and data type, which the day-list comparisons below do
        // not.
        if (!super.equals(other)) return false

        other as RecordingScheduleTimestamp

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
        // Starting from Schedule's hash means that equal objects, which already agree on every
        // field compared there, also get equal hashes here.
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
