/*
 * Wraps one month of daily archive coverage with its year, month and optional time zone, and
 * answers whether a given instant falls on a day with records; it converts itself to and from JSON
 * through the SDK's shared Gson instance.
 */
package com.zentarix.sdk.network.data.v5

import com.zentarix.sdk.network.service.ZentarixNetworkSdk

import java.util.Calendar
import java.util.TimeZone

data class ArchiveCalendar(
    private val archiveCalendarMonth: ArchiveCalendarMonth,
    val year: Int,
    val month: Int,
    val timezone: String?
) {

    val dailyCoverageValues: List<Int>? = archiveCalendarMonth.dailyCoverageValues

    fun hasRecordForDay(time: Long): Boolean {
        val dailyCoverageValues =
            archiveCalendarMonth.dailyCoverageValues
                ?: return false


        // The instant is read in the stored time zone, or in the device default when none is set.
        val inputDateCalendar: Calendar =
            if (timezone != null) {
                val inputTimeZone = TimeZone.getTimeZone(timezone)
                Calendar.getInstance(inputTimeZone)

            } else {
                Calendar.getInstance()

            }.apply {
                timeInMillis = time
            }

        // Calendar days start at 1 but the coverage list starts at index 0, so day 5 reads element
        // 4.
        val dayOfMonth: Int =
            inputDateCalendar[Calendar.DAY_OF_MONTH] - 1

        // Calendar.MONTH is zero-based, so month must use the same numbering to match.
        return inputDateCalendar[Calendar.YEAR] == year
                && inputDateCalendar[Calendar.MONTH] == month
                && dayOfMonth >= 0
                && dayOfMonth < dailyCoverageValues.size
                && dailyCoverageValues[dayOfMonth] > 0

    }

    fun toJson(): String {
        return ZentarixNetworkSdk.defaultGson.toJson(this, ArchiveCalendar::class.java)
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): ArchiveCalendar {
            return ZentarixNetworkSdk.defaultGson.fromJson(json, ArchiveCalendar::class.java)
        }
    }
}
