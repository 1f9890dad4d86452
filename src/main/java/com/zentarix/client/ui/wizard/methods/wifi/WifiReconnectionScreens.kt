package com.zentarix.client.ui.wizard.methods.wifi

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

/** First step when a wired camera moves to Wi-Fi: the phone's Wi-Fi must be on. */
@Composable
fun CheckWifiScreen(onNext: () -> Unit) = WifiStepContent(
    title = stringResource(R.string.wizard_qr_method_step_0_title),
    message = stringResource(R.string.wizard_qr_method_step_2_wifi_gps_disabled_message),
    onNext = onNext,
)

/** Asks for the Ethernet cable to be plugged in before the camera's Wi-Fi is set up. */
@Composable
fun ConnectCableScreen(onNextClick: () -> Unit) = WifiStepContent(
    title = stringResource(R.string.wizard_wifi_connect_cable_title),
    message = stringResource(R.string.wizard_wifi_connect_cable_message),
    onNext = onNextClick,
)

@Composable
private fun WifiStepContent(title: String, message: String, onNext: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = title, style = MaterialTheme.typography.h6)
        Text(text = message, style = MaterialTheme.typography.body1, modifier = Modifier.weight(1f))
        Button(onClick = onNext, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.vSetup1_btnNext))
        }
    }
}
