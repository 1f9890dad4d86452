/*
 * Renders the video settings page: a scaffold with a back-arrow app bar, holding a scrolling
 * column with one VideoSettingsEditor for each stream the view model's video configuration has.
 * Each edit goes to the view model tagged with its stream's type, and every editor is disabled
 * while the configuration reports it is syncing.
 */
package com.zentarix.client.ui.camerasettings.video

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.extcam.cameraviewer.R
import compose.utils.collectWithLifecycleAsState

@Composable
fun VideoSettingsScreen(
    viewModel: VideoConfigurationViewModel,
    onNavigateUp: () -> Unit
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(R.string.video_settings_title)) },
                navigationIcon = {
                    IconButton(onClick = onNavigateUp) {
                        Icon(imageVector = Icons.Default.ArrowBack, contentDescription = null)
                    }
                }
            )
        },
    ) {
        // Collected with lifecycle awareness, so each new configuration the view model emits
        // recomposes the column below.
        val state = viewModel.videoConfigurationInfo.collectWithLifecycleAsState()
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 24.dp, end = 16.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(32.dp)
        ) {
            // The editor reports only a parameter type and value, so the lambda adds info.type to
            // tell the view model which stream the change belongs to.
            state.value.getSettingItems().forEach { info ->
                VideoSettingsEditor(
                    info = info,
                    onValueChange = { paramType, paramValue ->
                        viewModel.updateParameter(info.type, paramType, paramValue)
                    },
                    enabled = !state.value.isSyncing
                )
            }
        }
    }
}

/**
 * The main stream comes first, then the sub stream; a null stream is skipped, so if both are null
 * the column is empty.
 */
private fun VideoConfigurationInfo.getSettingItems(): List<StreamInfo> =
    listOfNotNull(mainStreamInfo, subStreamInfo)
