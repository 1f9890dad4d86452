/*
 * Draws the connection type choice as a title over two full-width buttons and reports a tap
 * through the matching callback. It holds no state.
 */
package com.zentarix.client.ui.wizard.methodchoose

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

/** The two ways to connect a camera: by its serial number over Ethernet, or by a QR code over Wi-Fi. */
@Composable
internal fun ConnectionTypeContent(onSerialNumberSelected: () -> Unit, onQrCodeSelected: () -> Unit) {
    // The items sit 16dp apart inside 24dp of padding, top to bottom in the order shown.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = stringResource(R.string.wizard_attachment_method_title), style = MaterialTheme.typography.h6)
        // The Ethernet button calls onSerialNumberSelected, so the wired path always starts from
        // the serial number.
        Button(onClick = onSerialNumberSelected, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.wizard_wifi_connect_ethernet_title))
        }
        // The Wi-Fi button calls onQrCodeSelected.
        Button(onClick = onQrCodeSelected, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.wizard_wifi_connect_camera_to_wifi_title))
        }
    }
}
