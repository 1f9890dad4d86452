/*
 * Names a text unit kind by an id shifted up 32 bits, the same position from which TextUnit reads
 * its type ids.
 */
package app.units

@JvmInline
value class TextUnitType(@PublishedApi internal val packedValue: Long) {
    override fun toString(): String {
        // Any other packed value prints as Invalid.
        return when (this) {
            Unspecified -> "Unspecified"
            Sp -> "Sp"
            Em -> "Em"
            else -> "Invalid"
        }
    }

    companion object {
        /**
         * The type of a [TextUnit] that is unspecified.
         */
        val Unspecified = TextUnitType((0L shl 32))
        val Sp = TextUnitType((1L shl 32))
        val Em = TextUnitType((2L shl 32))
    }
}
