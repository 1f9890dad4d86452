/*
 * Supplies fixed colors to a Material Slider. The thumb has a single color, and the track and
 * ticks switch only on whether the part is active. The enabled flag is ignored, so a disabled
 * slider keeps the same colors. Value-based equals and hashCode over the five colors make two
 * instances built from the same colors compare equal.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.compose.material.SliderColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.graphics.Color

internal class ParameterConfigurationSliderColors(
    private val thumbColor: Color,
    private val activeTrackColor: Color,
    private val inactiveTrackColor: Color,
    private val activeTickColor: Color,
    private val inactiveTickColor: Color
) : SliderColors {

    @Composable
    override fun thumbColor(enabled: Boolean): State<Color> {
        // rememberUpdatedState returns a State that holds the newest color passed on each
        // recomposition.
        return rememberUpdatedState(thumbColor)
    }

    @Composable
    override fun tickColor(enabled: Boolean, active: Boolean): State<Color> {
        // active picks the color for ticks on the filled part of the track. enabled has no effect
        // here.
        return rememberUpdatedState(
            if (active) activeTickColor else inactiveTickColor
        )
    }

    @Composable
    override fun trackColor(enabled: Boolean, active: Boolean): State<Color> {
        return rememberUpdatedState(
            if (active) activeTrackColor else inactiveTrackColor
        )
    }

    /**
     * Any other type is unequal. Otherwise equality depends only on the five colors, compared one
     * by one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ParameterConfigurationSliderColors) return false

        if (thumbColor != other.thumbColor) return false
        if (activeTrackColor != other.activeTrackColor) return false
        if (inactiveTrackColor != other.inactiveTrackColor) return false
        if (activeTickColor != other.activeTickColor) return false
        if (inactiveTickColor != other.inactiveTickColor) return false

        return true
    }

    override fun hashCode(): Int {
        // This folds the same five fields as equals, in the same order, with the usual multiplier
        // of 31, so equal instances hash equally.
        var result = thumbColor.hashCode()
        result = 31 * result + activeTrackColor.hashCode()
        result = 31 * result + inactiveTrackColor.hashCode()
        result = 31 * result + activeTickColor.hashCode()
        result = 31 * result + inactiveTickColor.hashCode()
        return result
    }

    override fun toString(): String {
        return "ParameterConfigurationSliderColors(" +
                "thumbColor=$thumbColor, " +
                "activeTrackColor=$activeTrackColor, " +
                "inactiveTrackColor=$inactiveTrackColor, " +
                "activeTickColor=$activeTickColor, " +
                "inactiveTickColor=$inactiveTickColor)"
    }
}
