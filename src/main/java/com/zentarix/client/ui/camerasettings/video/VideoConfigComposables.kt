/*
 * Holds the video configuration error text, drawn in the theme's error colour and body2 style.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.extcam.cameraviewer.R

/**
 * The lambda takes AnimatedVisibilityScope as its receiver, so it can only be invoked inside an
 * AnimatedVisibility content block.
 */
internal object VideoConfigComposables {

    /**
     * Error message content.
     */
    val errorMessageContent: @Composable AnimatedVisibilityScope.() -> Unit
        get() = {
            Text(
                text = stringResource(R.string.video_config_error),
                color = MaterialTheme.colors.error,
                style = MaterialTheme.typography.body2
            )
        }
}
