package app.core2

/**
 * A 2d point with position space specified by "in" Coords
 */
data class PositionedPoint(
    val x: Float,
    val y: Float,
    val inCoords: Coords
) {
    /**
     * Prints with the Point prefix instead of the data class's default PositionedPoint.
     */
    override fun toString(): String = "Point(x=$x, y=$y, inCoords=$inCoords)"
}
