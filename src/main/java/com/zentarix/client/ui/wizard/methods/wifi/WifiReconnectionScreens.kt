/*
 * Draws the screens of the Wi-Fi reconnection flow with Compose: two instruction steps that share
 * one layout, the network list, and the reconnect screen. The screens hold no state of their own.
 * Every value comes in as a parameter and every tap leaves through a callback, so the caller
 * decides what happens next. The reconnect screen switches on the step in its UiState to show the
 * password field, a waiting message or the result, and it picks its buttons from the same step.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Button
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.methods.wifi.CameraStickerScannerUiState.Step
import com.zentarix.client.ui.wizard.methods.wifi.CameraStickerScannerUiState.UiState
import com.zentarix.sdk.network.data.v5.WifiAccessPoint
import com.zentarix.sdk.network.data.v5.WifiProtection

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

/**
 * Both instruction screens use this layout, so a change here changes both of them.
 */
@Composable
private fun WifiStepContent(title: String, message: String, onNext: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = title, style = MaterialTheme.typography.h6)
        // weight(1f) gives the message all the height left over, so the Next button stays at the
        // bottom however short the text is.
        Text(text = message, style = MaterialTheme.typography.body1, modifier = Modifier.weight(1f))
        Button(onClick = onNext, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.vSetup1_btnNext))
        }
    }
}

/** The networks the phone sees; a tap picks one for the camera. */
@Composable
fun NetworkListScreen(
    networkList: List<WifiAccessPoint>,
    onRefresh: () -> Unit,
    onNetworkClick: (ssid: String, isOpen: Boolean) -> Unit,
    onNeedSafeConnection: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(text = stringResource(R.string.wizard_qr_method_step_2_wireless_select_message), style = MaterialTheme.typography.h6)
        // The list takes the weight, so the refresh button and the Ethernet hint stay below it
        // even when there are many networks.
        LazyColumn(modifier = Modifier.weight(1f)) {
            // A network counts as open when its protection is null or OPEN. Any other protection
            // value makes the tap report isOpen as false, which leads to asking for a password.
            items(networkList) { network ->
                val open = network.protection == null || network.protection == WifiProtection.OPEN
                Text(
                    text = network.ssid,
                    style = MaterialTheme.typography.body1,
                    modifier = Modifier.fillMaxWidth().clickable { onNetworkClick(network.ssid, open) }.padding(vertical = 12.dp),
                )
            }
        }
        // Only asks the caller for a new scan; the list changes when a new networkList is passed
        // in.
        OutlinedButton(onClick = onRefresh, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.wizard_qr_method_step_2_search_failed_action))
        }
        // A tappable text in the primary colour rather than a button; what the Ethernet hint leads
        // to is up to onNeedSafeConnection.
        Text(
            text = stringResource(R.string.wizard_wifi_reconnect_to_wifi_connect_ethernet_hint),
            color = MaterialTheme.colors.primary,
            modifier = Modifier.clickable(onClick = onNeedSafeConnection),
        )
    }
}

/** The camera joining the chosen network: its password first if needed, then the wait, then the outcome. */
@Composable
fun ReconnectScreenContent(state: UiState, onRetry: () -> Unit, onCancel: () -> Unit) {
    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(text = stringResource(R.string.wizard_wifi_connect_camera_to_wifi_title), style = MaterialTheme.typography.h6)
        Text(text = state.ssid, style = MaterialTheme.typography.subtitle1)
        when (state.step) {
            // The field shows state.password and reports each change through
            // state.onPasswordChange. It keeps no text of its own, so typing appears only once the
            // state is updated.
            Step.PASSWORD -> OutlinedTextField(
                value = state.password,
                onValueChange = state.onPasswordChange,
                label = { Text(stringResource(R.string.wizard_wifi_password_hint)) },
                visualTransformation = PasswordVisualTransformation(),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Step.CONNECTING -> Text(stringResource(R.string.wizard_wifi_reconnect_to_wifi_dialog_message, state.ssid))
            Step.CONNECTED -> Text(stringResource(R.string.wizard_wifi_reconnect_to_wifi_camera_connected_to, state.ssid))
        }
        // An empty weighted column that pushes the buttons below it to the bottom of the screen.
        Column(modifier = Modifier.weight(1f)) {}
        if (state.step == Step.PASSWORD) {
            // Only on the password step. The button stays disabled while the password is empty and
            // becomes enabled after one typed character; the connect request goes out through
            // onRetry.
            Button(onClick = onRetry, enabled = state.password.isNotEmpty(), modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.wizard_wifi_connect_to_wifi_button))
            }
        }
        // Cancel shows on the password and connecting steps; in the CONNECTED step the screen
        // offers no buttons at all.
        if (state.step != Step.CONNECTED) {
            OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.cancel))
            }
        }
    }
}
