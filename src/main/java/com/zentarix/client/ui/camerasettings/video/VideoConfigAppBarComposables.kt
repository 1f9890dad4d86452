/*
 * Supplies the video configuration app bar's title text and back-arrow icon as composable lambdas
 * for an app bar to place.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.extcam.cameraviewer.R

/**
 * Holds app bar content for "Video configuration" screen.
 */
internal object VideoConfigAppBarComposables {

    /**
     * Each read builds a new lambda, and the title string is resolved when the lambda is composed.
     */
    val titleContent: @Composable () -> Unit
        get() = {
            Text(text = stringResource(R.string.video_config_title))
        }

    val navigationIconContent: @Composable () -> Unit
        get() = {
            Icon(
                imageVector = Icons.Default.ArrowBack,
                contentDescription = null
            )
        }
}
