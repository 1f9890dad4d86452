/*
 * Turns a parameter description, made of a list of options, a current value and a type, into a
 * labelled stepped slider for video camera settings. ParameterConfigurationSlider keeps a local
 * index into the options while the user drags. It reports the chosen option through onValueChange
 * only when the drag finishes, and afterwards falls back to the index of info.value.
 * ParameterSlider draws the title and formatted value above an icon and the slider. The private
 * helpers pick the title, icon, value text and slider colors for each ParameterType.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.SliderDefaults
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.extcam.cameraviewer.R
import androidx.compose.material.Slider
import kotlin.math.roundToInt
import compose.utils.getQuantityString
import compose.utils.resolveColor

@Composable
fun <T : Any> ParameterConfigurationSlider(
    info: ParameterInfo<T>,
    onValueChange: (changedValue: T) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // indexOf gives the position of the current value in options. selectedIndex is later used to
    // index options directly, so the value is expected to be one of them.
    val initialIndex = info.options.indexOf(info.value)
    // The state is keyed on the options list, so a new list starts the local index over from the
    // current value. Between changes it holds the position the user has dragged to.
    var selectedIndex by remember(info.options) { mutableStateOf(initialIndex) }
    // This source is handed to the slider below, so its pressed and dragged states show whether
    // a drag is going on.
    val hasDialogInteraction = remember { MutableInteractionSource() }
    // Pressed covers a touch that has not moved yet, and dragged covers a moving thumb. The slider
    // counts as idle only when both are false.
    val isDialogVisible by hasDialogInteraction.collectIsPressedAsState()
    val isDialogDragged by hasDialogInteraction.collectIsDraggedAsState()
    if (!isDialogVisible && !isDialogDragged) {
        // Follow the current value while the user is not interacting with the slider
        SideEffect {
            // This runs after each idle composition. Writing the same index again changes nothing.
            // A different index, for example when the caller has not adopted the released value,
            // moves the thumb back to info.value. Skipping this during a drag keeps the thumb from
            // jumping back to the old value under the finger.
            selectedIndex = initialIndex
        }
    }

    val title = titleFor(info)
    val currentIcon = iconFor(info)
    // The label shows the option under the thumb, not info.value, so it updates live during a
    // drag.
    val currentValue = formatValue(info, info.options[selectedIndex])

    // Dragging only moves selectedIndex. The caller hears about a change once, from
    // onIndexChangeFinished, with the option at the final index.
    @Suppress("AssignedValueIsNeverRead")
    ParameterSlider(
        title = title,
        iconPainter = currentIcon,
        label = currentValue,
        count = info.options.size,
        index = selectedIndex,
        onIndexChange = { selectedIndex = it },
        onIndexChangeFinished = { onValueChange(info.options[selectedIndex]) },
        modifier = modifier,
        enabled = enabled,
        interactionSource = hasDialogInteraction,
    )
}

/**
 * The caller owns index and must feed each onIndexChange result back, otherwise the thumb stays
 * where it is. The title and label sit in one row aligned by text baseline, even though their text
 * styles differ.
 */
@Composable
@Suppress("ParamsComparedByRef", "LongMethod")
fun ParameterSlider(
    title: String,
    iconPainter: Painter,
    label: String,
    count: Int,
    index: Int,
    onIndexChange: (Int) -> Unit,
    onIndexChangeFinished: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() }
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.h2,
                modifier = Modifier.alignByBaseline()
            )

            Text(
                text = label,
                style = MaterialTheme.typography.subtitle1,
                color = colorResource(R.color.colorSecondaryText),
                modifier = Modifier.alignByBaseline()
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Icon(
                painter = iconPainter,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = resolveColor(R.attr.settingsIconColor)
            )

            // A stepped slider needs at least two positions. With a single option, or none, a
            // disabled placeholder is drawn and no callbacks are wired.
            if (count > 1) {
                // The range 0..count-1 with count-2 inner steps gives exactly one stop per option.
                // For count 5 the range is 0..4 with steps 3, giving stops at 0, 1, 2, 3 and 4.
                // roundToInt snaps a raw position such as 2.6 to index 3.
                Slider(
                    value = index.toFloat(),
                    onValueChange = { onIndexChange(it.roundToInt()) },
                    enabled = enabled,
                    valueRange = 0f..(count - 1).toFloat(),
                    steps = count - 2,
                    onValueChangeFinished = onIndexChangeFinished,
                    interactionSource = interactionSource,
                    colors = sliderColors()
                )
            } else {
                // With the default 0..1 range, a value of 1f puts the thumb at the end of a full
                // track. Active ticks in the disabled state are made transparent.
                Slider(
                    value = 1f,
                    onValueChange = {},
                    enabled = false,
                    colors = SliderDefaults.colors(
                        disabledActiveTickColor = Color.Transparent
                    )
                )
            }
        }
    }
}

/**
 * Every default color comes from the theme's secondary color. The inactive track is that color at
 * 24% alpha. The active ticks use the content color for the active track at 54% alpha, and the
 * inactive ticks use the track color at 54% alpha.
 */
@Composable
private fun sliderColors(
    thumbColor: Color = MaterialTheme.colors.secondary,
    activeTrackColor: Color = MaterialTheme.colors.secondary,
    inactiveTrackColor: Color = activeTrackColor.copy(alpha = 0.24f),
    activeTickColor: Color = contentColorFor(activeTrackColor)
        .copy(alpha = 0.54f),
    inactiveTickColor: Color = activeTrackColor.copy(alpha = 0.54f)
): ParameterConfigurationSliderColors {
    return ParameterConfigurationSliderColors(
        thumbColor,
        activeTrackColor,
        inactiveTrackColor,
        activeTickColor,
        inactiveTickColor
    )
}

@Composable
private fun <T : Any> formatValue(info: ParameterInfo<T>, value: T): String {
    // Each branch reads value according to the type. A resolution uses its toString, and a bitrate
    // is the format argument of a string resource. A frame rate must be an Int, because it is cast
    // for the plural lookup; any other runtime type throws ClassCastException.
    return when (info.type) {
        ParameterType.ResolutionType -> {
            value.toString()
        }
        ParameterType.BitrateType -> {
            stringResource(R.string.video_config_parameter_bitrate_value, value)
        }
        ParameterType.FrameRateType -> {
            getQuantityString(
                R.plurals.video_config_parameter_frame_rate_value,
                value as Int,
                value
            )
        }
    }
}

@Composable
private fun iconFor(info: ParameterInfo<*>): Painter {
    // This when has no else branch, just like the ones in formatValue and titleFor. Adding a
    // ParameterType therefore means adding a branch to all three.
    return when (info.type) {
        ParameterType.ResolutionType -> {
            painterResource(R.drawable.vector_resolution)
        }
        ParameterType.BitrateType -> {
            painterResource(R.drawable.vector_bitrate)
        }
        ParameterType.FrameRateType -> {
            painterResource(R.drawable.vector_frame_rate)
        }
    }
}

@Composable
private fun titleFor(info: ParameterInfo<*>): String {
    return when (info.type) {
        ParameterType.ResolutionType -> {
            stringResource(R.string.video_config_parameter_resolution_title)
        }
        ParameterType.BitrateType -> {
            stringResource(R.string.video_config_parameter_bitrate_title)
        }
        ParameterType.FrameRateType -> {
            stringResource(R.string.video_config_parameter_frame_rate_title)
        }
    }
}
