/*
 * Holds a timezone, a data type and one nullable list of day entries per weekday. It provides
 * value equality over all nine fields and a helper that turns HH:mm:ss text into milliseconds.
 * Subclasses may override the day lists with narrower types. Because the lists are open
 * properties, equals and hashCode here read them through the overriding getters.
 */
package com.zentarix.sdk.network.data.v5

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Base class for object schedule
 * @param timezone timezone of the schedule
 * @param dataType schedule data type
 * @param mondaySchedule monday schedule
 * @param tuesdaySchedule tuesday schedule
 * @param wednesdaySchedule wednesday schedule
 * @param thursdaySchedule thursday schedule
 * @param fridaySchedule friday schedule
 * @param saturdaySchedule saturday schedule
 * @param sundaySchedule sunday schedule
 */
open class Schedule(
    val timezone: String?,
    val dataType: ScheduleDataType?,
    open val mondaySchedule: List<DaySchedule>?,
    open val tuesdaySchedule: List<DaySchedule>?,
    open val wednesdaySchedule: List<DaySchedule>?,
    open val thursdaySchedule: List<DaySchedule>?,
    open val fridaySchedule: List<DaySchedule>?,
    open val saturdaySchedule: List<DaySchedule>?,
    open val sundaySchedule: List<DaySchedule>?
) {

    /**
     * Parses a time that has no date part, so the result counts milliseconds from midnight of
     * January 1, 1970 in the formatter's time zone; for example, "01:30:00" gives 5,400,000 when
     * that zone is UTC.
     */
    fun getMillisFromDayScheduleTimeStamp(
        timeString: String,
        cameraTimeZone: Locale = Locale.getDefault(),
        dateFormat: SimpleDateFormat = SimpleDateFormat(
            "HH:mm:ss",
            cameraTimeZone
        )
    ): Long {
        // Forces the pattern even on a caller-supplied format, which is changed in place.
        dateFormat.applyPattern("HH:mm:ss")
        // Text that does not match throws ParseException instead of returning null.
        return dateFormat.parse(timeString)!!.time
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match keeps the check symmetric between Schedule and its subclasses.
        if (javaClass != other?.javaClass) return false

        other as Schedule

        if (timezone != other.timezone) return false
        if (dataType != other.dataType) return false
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
        var result = timezone?.hashCode() ?: 0
        result = 31 * result + (dataType?.hashCode() ?: 0)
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
