package app.units

import androidx.compose.ui.util.packInts

@JvmInline
value class IntOffset constructor(
    @PublishedApi
    internal val packedValue: Long
) {
    /**
     * Returns the horizontal component of this offset.
     */
    val x: Int
        inline get() {
            // This shift will work out if x is >= 0 or if it's < 0
            return (packedValue shr 32).toInt()
        }

    /**
     * Returns the vertical component of this offset.
     */
    val y: Int
        inline get() {
            // Truncating to Int reinterprets the low 32 bits as signed, so a negative y comes back
            // intact.
            return (packedValue and 0xFFFFFFFF).toInt()
        }

    override fun toString(): String = "($x, $y)"

    companion object {

        val Zero = IntOffset(packInts(0, 0))
    }
}
