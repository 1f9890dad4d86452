package app.units

import androidx.compose.ui.util.packFloats

/**
 * dx occupies the upper 32 bits and dy the lower 32, each as raw float bits. Arithmetic works per
 * component.
 */
@JvmInline
value class Velocity(@PublishedApi internal val packedValue: Long) {
    /**
     * The horizontal velocity of the offset
     */
    val dx: Float
        get() {
            return Float.fromBits((packedValue shr 32).toInt())
        }

    /**
     * The vertical velocity of the offset
     */
    val dy: Float
        get() {
            return Float.fromBits((packedValue and 0xFFFFFFFF).toInt())
        }

    /**
     * An omitted argument keeps the current component, so copy(dx = 0f) zeroes only the horizontal
     * speed.
     */
    fun copy(dx: Float = this.dx, dy: Float = this.dy): Velocity =
        Velocity(
            packFloats(dx, dy)
        )

    /**
     * Subtracting two velocities generates a velocity.
     */
    operator fun minus(other: Velocity): Velocity =
        Velocity(
            packFloats(dx - other.dx, dy - other.dy)
        )

    /**
     * Adding two velocities generates a velocity.
     */
    operator fun plus(other: Velocity): Velocity =
        Velocity(
            packFloats(dx + other.dx, dy + other.dy)
        )

    /**
     * Human-readable string for this Velocity.
     */
    override fun toString(): String {
        return "($dx, $dy) px/sec"
    }

    companion object {
        /**
         * Velocity of horizontal: 0 vertical: 0
         */
        val Zero = Velocity(packFloats(0.0f, 0.0f))
    }
}
