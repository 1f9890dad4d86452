/*
 * Holds two 101-entry sample tables that are filled once when the object is initialised. It
 * derives fling coefficients from table b by piecewise-linear lookup over fractions from 0 to 1.
 */
package androidx.compose.animation

import kotlin.math.abs
import kotlin.math.ln

object a_2 {
    private val b = FloatArray(101)
    private val c = FloatArray(101)

    init {
        u_2.a(b, c, 100)
    }

    fun a(friction: Float, density: Float): Double = ln((0.35f * abs(friction)).toDouble() / density)

    fun b(flingPercentage: Float): FlingResult {
        // For 0.255 the index is 25, so the result is b[25] plus 0.005 times the slope
        // (b[26]-b[25])/0.01. Fractions of 1 or more give distance 1 and velocity 0.
        val index = (100 * flingPercentage).toInt()
        val distanceCoefficient: Float
        val velocityCoefficient: Float
        if (index < 100) {
            // Linear interpolation between the two nearest samples.
            val tInf = index.toFloat() / 100
            val tSup = (index + 1).toFloat() / 100
            val dInf = b[index]
            val dSup = b[index + 1]
            velocityCoefficient = (dSup - dInf) / (tSup - tInf)
            distanceCoefficient = dInf + (flingPercentage - tInf) * velocityCoefficient
        } else {
            distanceCoefficient = 1f
            velocityCoefficient = 0f
        }
        return FlingResult(distanceCoefficient, velocityCoefficient)
    }

    data class FlingResult(val distanceCoefficient: Float, val velocityCoefficient: Float)

}
