/*
 * Saturating Long-to-Int conversion: 3 000 000 000 gives 2 147 483 647, and -5 stays -5.
 */
package util

object LongConversions {
    /**
     * Clamps to the Int range, so a period too long for an Int parameter stays the longest one.
     */
    @JvmStatic
    fun toInt(value: Long): Int = value.coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong()).toInt()
}
