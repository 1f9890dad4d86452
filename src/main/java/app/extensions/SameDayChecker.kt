/*
 * Compares two epoch-millisecond timestamps by calendar date in the default time zone.
 */
package app.extensions

import java.util.Calendar

object SameDayChecker {

    fun isSameDay(day1: Long, day2:Long):Boolean {
        val calendar1 = Calendar.getInstance()
        calendar1.timeInMillis = day1
        val calendar2 = Calendar.getInstance()
        calendar2.timeInMillis = day2
        // Year, month and day must all match; for example, 23:59 and 00:01 on the next day differ.
        val sameYear = calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]
        val sameMonth = calendar1[Calendar.MONTH] == calendar2[Calendar.MONTH]
        val sameDay = calendar1[Calendar.DAY_OF_MONTH] == calendar2[Calendar.DAY_OF_MONTH]
        return sameYear && sameMonth && sameDay
    }
}
