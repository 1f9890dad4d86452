package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType

/** One step of the wired connection: its title, picture and tip, and Next. */
@Composable
fun CameraStickerScannerBinding(headerText: String, tipText: CharSequence, image: Painter, onClickNext: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = headerText, style = MaterialTheme.typography.h6)
        Image(painter = image, contentDescription = null, modifier = Modifier.fillMaxWidth())
        Text(text = tipText.toString(), style = MaterialTheme.typography.body1, modifier = Modifier.weight(1f))
        Button(onClick = onClickNext, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.vSetup1_btnNext))
        }
    }
}

/** The camera can move to Wi-Fi: go on to set it up, or go back. */
@Composable
fun WifiReconnectionSupportedScreen(onContinue: () -> Unit, onBack: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = stringResource(R.string.wizard_wifi_connect_camera_to_wifi_title), style = MaterialTheme.typography.h6, modifier = Modifier.weight(1f))
        Button(onClick = onContinue, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.vSetup1_btnNext))
        }
        OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.cancel))
        }
    }
}

/** The wired camera was not found: enter its id by hand, or go back. */
@Composable
fun WiredCameraNotConnectedScreen(cameraModelName: String?, onManualInput: () -> Unit, onBack: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = stringResource(R.string.wizard_qr_method_step_error_title), style = MaterialTheme.typography.h6)
        if (cameraModelName != null) {
            Text(text = cameraModelName, style = MaterialTheme.typography.body1)
        }
        Text(text = "", modifier = Modifier.weight(1f))
        Button(onClick = onManualInput, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.wizard_sn_method_manaul_input_title))
        }
        OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.cancel))
        }
    }
}

/**
 * The manual input form's state: the id typed so far, whether it may be sent, and the MAC length
 * limit (null for serial numbers).
 */
data class FormState(
    val connectionType: WiredCameraConnectionType,
    val deviceId: String,
    val macAddressLengthLimit: Int?,
    val isValid: Boolean,
)

@Composable
fun EnterSerialNumberForm(
    state: FormState,
    onDeviceIdChange: (String) -> Unit,
    onWhereToFindButtonClick: () -> Unit,
    onFactoryResetHintButtonClick: () -> Unit,
    onNextButtonClick: () -> Unit,
) {
    val title = when (state.connectionType) {
        WiredCameraConnectionType.SerialNumber -> R.string.wizard_sn_method_manaul_input_title
        WiredCameraConnectionType.MacAddress -> R.string.wizard_mac_method_manaul_input_title
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = stringResource(title), style = MaterialTheme.typography.h6)
        OutlinedTextField(
            value = state.deviceId,
            onValueChange = onDeviceIdChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
        )
        TextButton(onClick = onWhereToFindButtonClick) {
            Text(text = stringResource(R.string.wizard_sn_method_where_is_barcode_title))
        }
        TextButton(onClick = onFactoryResetHintButtonClick, modifier = Modifier.weight(1f, fill = false)) {
            Text(text = stringResource(R.string.wizard_qr_method_step_error_title))
        }
        Button(onClick = onNextButtonClick, enabled = state.isValid, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.vSetup1_btnNext))
        }
    }
}
