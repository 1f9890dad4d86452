/*
 * Converts milliseconds to seconds, truncated or fractional: 1999 ms gives 1 or 1.999.
 */
package timeutils

/**
 * Epoch milliseconds to the seconds the API v5 takes.
 */
object TimeConverter {
    @JvmStatic
    fun toSpecSeconds(millis: Long): Int = (millis / 1000L).toInt()

    @JvmStatic
    fun toSpecSecondsDouble(millis: Long): Double = millis / 1000.0
}
