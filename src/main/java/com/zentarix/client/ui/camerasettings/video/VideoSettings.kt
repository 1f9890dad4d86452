/*
 * Draws an editor for one video stream: a title row with a spinner while syncing, one slider per
 * present parameter, and an error line after a failed sync. VideoSettingsEditor gets its title
 * from streamTitle and its sliders from streamParameters. Each slider's change goes up tagged with
 * that slider's ParameterType.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ContentAlpha
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.extcam.cameraviewer.R

@Composable
fun VideoSettingsEditor(
    info: StreamInfo,
    onValueChange: (ParameterType<*>, Any) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // Animates between full opacity and the theme's disabled alpha, so toggling enabled fades the
    // sliders instead of snapping.
    val alpha by animateFloatAsState(
        targetValue = if (enabled) 1f else ContentAlpha.disabled
    )
    Column(
        modifier = modifier
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = streamTitle(info),
                style = MaterialTheme.typography.subtitle1
            )

            if (info.state == SyncState.Syncing) {
                CircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = MaterialTheme.colors.primary,
                    strokeWidth = 2.dp
                )
            }
        }
        Spacer(modifier = Modifier.height(24.dp))
        // Only this slider column gets the alpha through graphicsLayer, so the title and error
        // text stay fully opaque when disabled.
        Column(
            modifier = Modifier.graphicsLayer { this.alpha = alpha },
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            // Each slider's callback receives only the new value; wrapping it here adds
            // parameterInfo.type, so picking 2048 on the bitrate slider reports (BitrateType,
            // 2048).
            streamParameters(info).forEach { parameterInfo ->
                ParameterConfigurationSlider(
                    info = parameterInfo,
                    onValueChange = {
                        onValueChange(parameterInfo.type, it)
                    },
                    enabled = enabled
                )
            }
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The error text shows only in FailedToSync; Synced and Syncing hide it with an animated
        // collapse.
        AnimatedVisibility(visible = info.state == SyncState.FailedToSync) {
            Text(
                text = stringResource(id = R.string.video_config_sync_failed),
                color = MaterialTheme.colors.error
            )
        }
    }
}

private fun streamParameters(
    streamInfo: StreamInfo,
): List<ParameterInfo<Any>> {
    // Keeps the fixed order resolution, bitrate, frame rate and drops nulls; the out variance lets
    // String and Int infos share one List<ParameterInfo<Any>>.
    return listOfNotNull(
        streamInfo.resolutionInfo,
        streamInfo.bitrateInfo,
        streamInfo.frameRateInfo
    )
}

@Composable
private fun streamTitle(
    streamInfo: StreamInfo
): String {
    // A when used as a value must be exhaustive, so a new StreamType will not compile until it
    // gets a title here.
    return when(streamInfo.type) {
        StreamType.Main -> stringResource(id = R.string.video_config_main_stream_title)
        StreamType.Sub -> stringResource(id = R.string.video_config_sub_stream_title)
    }
}

/**
 * Sample synced main stream; each current value, such as 1920x1080, is one of its listed options.
 */
private val defaultStreamInfo = StreamInfo(
    type = StreamType.Main,
    state = SyncState.Synced,
    resolutionInfo = ParameterInfo(
        type = ParameterType.ResolutionType,
        value = "1920x1080",
        options = listOf("1280x720", "1280x960", "1920x1080")
    ),
    bitrateInfo = ParameterInfo(
        type = ParameterType.BitrateType,
        value = 1792,
        options = listOf(1792, 2048, 3072, 4096, 6144, 8192)
    ),
    frameRateInfo = ParameterInfo(
        type = ParameterType.FrameRateType,
        value = 10,
        options = listOf(1, 2, 3, 5, 7, 10, 12, 15, 20, 25, 30)
    )
)

/**
 * These copies change only the state, to exercise the spinner and the error text.
 */
private val syncingStreamInfo = defaultStreamInfo.copy(state = SyncState.Syncing)

private val failedToSyncStreamInfo = defaultStreamInfo.copy(state = SyncState.FailedToSync)
