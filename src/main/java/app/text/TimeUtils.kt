/*
 * Static helpers for day bounds, calendar shifts and time-of-day conversion between zones. Each
 * call works on a fresh Calendar in the default zone, and @JvmStatic exposes the helpers to Java.
 * Each format getter returns a new DateFormat, which matters because DateFormat is not thread
 * safe. The top-level functions at the end are Kotlin shorthands for the same calls.
 */
package app.text

import app.extensions.SameDayChecker
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

/**
 * Day arithmetic and date formats, in the device's time zone unless a zone is given.
 * Schedule times are milliseconds from midnight: fromZoneMillis turns a local one into the zone-free
 * value the cloud stores, toZoneMillis turns it back.
 */
object TimeUtils {
    /**
     * One minute in milliseconds, 60 000, used by endOfDayTimeStamp.
     */
    private val MINUTE = TimeUnit.MINUTES.toMillis(1)

    @JvmStatic
    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /** Midnight at the start of the day holding timestamp. */
    @JvmStatic
    fun startOfDay(timestamp: Long): Long = Calendar.getInstance().run {
        // Clears the time fields in the default zone, e.g. 14:37:05.250 on a day becomes
        // 00:00:00.000 of that day.
        timeInMillis = timestamp
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
        timeInMillis
    }

    /** The last millisecond of the day holding timestamp. */
    @JvmStatic
    fun endOfDay(timestamp: Long): Long = Calendar.getInstance().run {
        // Starts from midnight, so the input's time of day plays no part in the result.
        timeInMillis = startOfDay(timestamp)
        // Adding a calendar day rather than 24 h keeps the result right on 23 h and 25 h DST days.
        add(Calendar.DAY_OF_MONTH, 1)
        // One millisecond before the next midnight, e.g. 23:59:59.999.
        timeInMillis - 1
    }

    /**
     * Today's midnight in the device's zone.
     */
    @JvmStatic
    fun getDayStartMark(): Long = startOfDay(System.currentTimeMillis())

    /**
     * Gives the same result as endOfDay.
     */
    @JvmStatic
    fun getDayEndMark(timestamp: Long): Long = endOfDay(timestamp)

    /** Midnight of the first day of the month holding timestamp. */
    @JvmStatic
    fun getMonthStart(timestamp: Long): Long = Calendar.getInstance().run {
        // Starts from midnight, so the time fields are already zero when the day is set to 1.
        timeInMillis = startOfDay(timestamp)
        set(Calendar.DAY_OF_MONTH, 1)
        timeInMillis
    }

    /** The same moment one calendar year earlier. */
    @JvmStatic
    fun previousYearFromTimeStamp(timestamp: Long): Long = Calendar.getInstance().run {
        timeInMillis = timestamp
        // Calendar clamps the day, so 29 February minus a year gives 28 February.
        add(Calendar.YEAR, -1)
        timeInMillis
    }

    @JvmStatic
    fun isSameDay(first: Long, second: Long): Boolean = SameDayChecker.isSameDay(first, second)

    /** Seconds (as the cloud sends them) to milliseconds. */
    @JvmStatic
    fun toMillis(seconds: Int): Long = TimeUnit.SECONDS.toMillis(seconds.toLong())

    /** A local time of day (ms from midnight in zone) as the zone-free time of day. */
    @JvmStatic
    fun fromZoneMillis(millis: Long, zone: TimeZone): Long = millis - zone.getOffset(System.currentTimeMillis())

    /**
     * Same as fromZoneMillis: in a zone at UTC+2 now, 08:00 (28 800 000 ms) becomes 06:00 (21 600
     * 000 ms); the offset is taken at the current moment, not at the schedule's date.
     */
    @JvmStatic
    fun fromZeroTimeStamp(millis: Long, zone: TimeZone): Long = fromZoneMillis(millis, zone)

    /** The inverse of fromZoneMillis. */
    @JvmStatic
    fun toZoneMillis(millis: Long, zone: TimeZone): Long = millis + zone.getOffset(System.currentTimeMillis())

    /** The last millisecond of the minute starting at timestamp; for the day's last minute, the day's end. */
    @JvmStatic
    fun endOfDayTimeStamp(timestamp: Long): Long = timestamp + MINUTE - 1

    /**
     * Medium date style in the default locale.
     */
    @JvmStatic
    fun getDateFormat(): DateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)

    /**
     * Short time style in the default locale, e.g. 14:05 or 2:05 PM.
     */
    @JvmStatic
    fun getTimeFormat(): DateFormat = DateFormat.getTimeInstance(DateFormat.SHORT)

    /**
     * Builds a new format on each call, so concurrent callers share no DateFormat state.
     */
    @JvmStatic
    fun formatTime(date: Date): String = getTimeFormat().format(date)

    /**
     * Day and short month in the device locale, e.g. 5 Mar.
     */
    @JvmStatic
    fun dayLabelFormat(): DateFormat = SimpleDateFormat("d MMM", Locale.getDefault())

    /**
     * A 24-hour clock whatever the locale prefers, e.g. 14:05.
     */
    @JvmStatic
    fun hourMinuteFormat(): DateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /** Fixed formats for log lines, the same on every device locale. */
    @JvmStatic
    fun logDateFormat(): DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)

    /**
     * Millisecond precision, e.g. 14:05:09.042.
     */
    @JvmStatic
    fun logTimeFormat(): DateFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)
}

/**
 * Extension form of TimeUtils.startOfDay; isDatesNearby uses it.
 */
fun Long.startOfDay(): Long = TimeUtils.startOfDay(this)

fun isSameDay(first: Long, second: Long): Boolean = TimeUtils.isSameDay(first, second)

/** True when the two timestamps fall on the same or adjacent calendar days. */
fun isDatesNearby(first: Long, second: Long): Boolean =
    Math.abs(first.startOfDay() - second.startOfDay()) <= TimeUnit.HOURS.toMillis(25) // 25 h: a DST day
