/*
 * Packs a text size into one Long. The unit type id sits in bits 32 to 39, and the value's float
 * bits fill the low 32 bits.
 */
package app.units

@JvmInline
value class TextUnit(
    @PublishedApi
    internal val packedValue: Long
) {
    @PublishedApi
    internal inline val typeMask: Long
        get() = packedValue and 0xFF00000000L

    /**
     * Shifting the masked bits down by 32 gives the array index; for example, 0x100000000 gives 1,
     * which is Sp.
     */
    val type: TextUnitType
        get() = TextUnitTypes[(typeMask ushr 32).toInt()]

    val value: Float
        get() = Float.fromBits((packedValue and 0xFFFFFFFF).toInt())

    override fun toString(): String {
        return when (type) {
            TextUnitType.Unspecified -> "Unspecified"
            // An Sp value of 16 prints as 16.0.sp.
            TextUnitType.Sp -> "$value.sp"
            TextUnitType.Em -> "$value.em"
            else -> "Invalid"
        }
    }

    companion object {
        // Indexed by the type id stored in the upper bits of packedValue
        private val TextUnitTypes = arrayOf(TextUnitType.Unspecified, TextUnitType.Sp, TextUnitType.Em)

        val Unspecified = TextUnit(TextUnitPacking.pack(0L, Float.NaN))
    }
}
