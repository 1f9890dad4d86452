/*
 * Draws the camera model summary through one private layout, SummaryColumn, which shows the model
 * name and then whatever buttons it is given. SummaryContent passes a wireless and a wired button,
 * and SummaryContentConnection passes a single Next. Picking which of the two to use for a model
 * is left to the caller, and each click is only reported back.
 */
package com.zentarix.client.ui.wizard.summary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType

/** The wired way to connect the model, when the model can be connected by wire. */
data class WiredConnectionDetails(val type: WiredCameraConnectionType, val cameraModel: String)

/** What the summary screen shows: the model's name and, when it has one, its wired way. */
data class CameraModelSummary(val cameraModel: String, val wiredConnectionDetails: WiredConnectionDetails?)

/** The model summary with a choice between the wireless and the wired way. */
@Composable
fun SummaryContent(
    connectionInfo: CameraModelSummary,
    onWirelessConnectionClicked: () -> Unit,
    onWiredConnectionClicked: () -> Unit,
) = SummaryColumn(connectionInfo) {
    Button(onClick = onWirelessConnectionClicked, modifier = Modifier.fillMaxWidth()) {
        Text(text = stringResource(R.string.wizard_wifi_connect_camera_to_wifi_title))
    }
    Button(onClick = onWiredConnectionClicked, modifier = Modifier.fillMaxWidth()) {
        Text(text = stringResource(R.string.wizard_wifi_connect_ethernet_title))
    }
}

/** The model summary when the model has a single way to connect. */
@Composable
fun SummaryContentConnection(connectionInfo: CameraModelSummary, onConnectionClicked: () -> Unit) =
    SummaryColumn(connectionInfo) {
        Button(onClick = onConnectionClicked, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.vSetup1_btnNext))
        }
    }

/**
 * buttons is a plain composable lambda, not a ColumnScope one, so it can't use weight. What it
 * emits still stacks under the title with the 16dp gaps.
 */
@Composable
private fun SummaryColumn(connectionInfo: CameraModelSummary, buttons: @Composable () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // Only the model name is drawn. The buttons follow straight after it, with no spacer
        // pushing them down.
        Text(text = connectionInfo.cameraModel, style = MaterialTheme.typography.h6)
        buttons()
    }
}
