/*
 * Draws the wired flow's Compose screens from plain values and callbacks. None of them navigates
 * or owns state except the connected screen's name field, so every click goes back to the caller,
 * which decides what follows. All share one layout: a column padded 24dp with 16dp gaps, in which
 * one child takes the leftover height through weight so the buttons below it sit at the bottom.
 * TurnOffPowerScreen picks its texts by a step ordinal, and EnterSerialNumberForm picks its title
 * by connection type.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import resources.getStickerBackgroundFor

/** One step of the wired connection: its title, picture and tip, and Next. */
@Composable
fun CameraStickerScannerBinding(headerText: String, tipText: CharSequence, image: Painter, onClickNext: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = headerText, style = MaterialTheme.typography.h6)
        Image(painter = image, contentDescription = null, modifier = Modifier.fillMaxWidth())
        // toString drops any styling spans tipText carries, so only its plain characters show.
        // weight(1f) gives it the leftover height and keeps Next at the bottom.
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
        // The title takes the leftover height, pushing both buttons to the bottom. onBack sits
        // under the cancel label.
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
        // The model name line is left out entirely when no name is known.
        if (cameraModelName != null) {
            Text(text = cameraModelName, style = MaterialTheme.typography.body1)
        }
        // An empty, weighted text acts as a spacer, so the two buttons stay at the bottom even
        // without a model name.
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

/**
 * Stateless form: the field shows state.deviceId as given, and every edit goes raw to
 * onDeviceIdChange. Any trimming, case or length rule, and isValid itself, must be applied by
 * whoever holds FormState.
 */
@Composable
fun EnterSerialNumberForm(
    state: FormState,
    onDeviceIdChange: (String) -> Unit,
    onWhereToFindButtonClick: () -> Unit,
    onFactoryResetHintButtonClick: () -> Unit,
    onNextButtonClick: () -> Unit,
) {
    /**
     * The when is used as a value, so it must cover every connection type. A new type fails to
     * compile until it gets a title here.
     */
    val title = when (state.connectionType) {
        WiredCameraConnectionType.SerialNumber -> R.string.wizard_sn_method_manaul_input_title
        WiredCameraConnectionType.MacAddress -> R.string.wizard_mac_method_manaul_input_title
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = stringResource(title), style = MaterialTheme.typography.h6)
        // Characters capitalization only asks the keyboard for upper case. Pasted or lower-case
        // input still reaches onDeviceIdChange unchanged.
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
        // weight with fill = false takes the spare height without stretching the button, which
        // pushes Next to the bottom.
        TextButton(onClick = onFactoryResetHintButtonClick, modifier = Modifier.weight(1f, fill = false)) {
            Text(text = stringResource(R.string.wizard_qr_method_step_error_title))
        }
        // Next stays disabled until state.isValid is true, so onNextButtonClick never fires for an
        // id the state marks invalid.
        Button(onClick = onNextButtonClick, enabled = state.isValid, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.vSetup1_btnNext))
        }
    }
}

/** The turn-off step: its picture, the instructions on demand, Next (or Retry when the cloud could not be reached) and the help links. */
@Composable
fun TurnOffPowerScreen(
    state: TurnOffPowerViewModel.TurnOffPowerState,
    onNextClick: () -> Unit,
    onRetryClick: () -> Unit,
    onOpenShopClick: () -> Unit,
    onOpenInstructionsClick: () -> Unit,
    onRestartClick: () -> Unit,
    onStartFeedbackClick: () -> Unit,
) {
    // The step's ordinal (0) indexes both string arrays, so the arrays must follow the enum's
    // order. Reordering the enum would show another step's title and message here.
    val step = WiredConnectionStep.TURN_OFF_POWER.ordinal
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = stringArrayResource(R.array.wizard_sn_method_steps_titles)[step], style = MaterialTheme.typography.h6)
        // The picture depends on both the camera's form factor from state and the step.
        Image(
            painter = painterResource(getStickerBackgroundFor(state.formFactor, WiredConnectionStep.TURN_OFF_POWER)),
            contentDescription = null,
            modifier = Modifier.fillMaxWidth(),
        )
        TextButton(onClick = onOpenInstructionsClick) {
            Text(text = stringResource(R.string.wizard_wired_instructions))
        }
        // The instructions button only reports a click. Whether the message shows is read from
        // state.instructionsShown, so the state owner does the toggling.
        if (state.instructionsShown) {
            Text(text = stringArrayResource(R.array.wizard_sn_method_steps_messages)[step], style = MaterialTheme.typography.body1)
        }
        // While attaching, the spinner shows and Next below is disabled, so a second attach can't
        // be started from here. For example, attaching = true and failed = false give a spinner
        // plus a greyed Next.
        if (state.attaching) {
            CircularProgressIndicator()
        }
        if (state.failed) {
            Text(text = stringResource(R.string.wizard_sn_method_server_error), style = MaterialTheme.typography.body1)
        }
        TextButton(onClick = onOpenShopClick) {
            Text(text = stringResource(R.string.wizard_wired_shop))
        }
        TextButton(onClick = onStartFeedbackClick) {
            Text(text = stringResource(R.string.vFeedback_title))
        }
        TextButton(onClick = onRestartClick, modifier = Modifier.weight(1f, fill = false)) {
            Text(text = stringResource(R.string.wizard_wired_restart))
        }
        // failed swaps Next for an always-enabled Retry and adds the server error text. With
        // failed and attaching both true, the spinner, the error and Retry show together.
        if (state.failed) {
            Button(onClick = onRetryClick, modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.wizard_wired_retry))
            }
        } else {
            Button(onClick = onNextClick, enabled = !state.attaching, modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.vSetup1_btnNext))
            }
        }
    }
}

/** Waiting for the camera: the stage reached, and starting over with another id. */
@Composable
fun WiredConnectingContent(text: String, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        // The spinner always shows. The screen has no done or failed state of its own, only the
        // caller's text.
        CircularProgressIndicator()
        Text(text = text, style = MaterialTheme.typography.h6, modifier = Modifier.weight(1f))
        // onRetry sits under the restart label; what it restarts is left to the caller.
        OutlinedButton(onClick = onRetry, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.wizard_wired_restart))
        }
    }
}

/** The camera is connected: name it, move it to Wi-Fi, or skip; the network it is on, if any. */
@Composable
fun WizardConnectedContent(
    wifiSsid: String?,
    image: Painter,
    onRename: (String) -> Unit,
    onSkip: () -> Unit,
    onRetry: () -> Unit,
    snackbarHostState: SnackbarHostState,
) {
    // The name lives only in this composition (remember), so it starts empty whenever the screen
    // is composed anew. It reaches the caller only through onRename.
    var name by remember { mutableStateOf("") }
    // The scaffold uses the caller's snackbarHostState, so snackbars shown on it appear here. Its
    // content padding is applied first, then the 24dp.
    Scaffold(scaffoldState = rememberScaffoldState(snackbarHostState = snackbarHostState)) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(text = stringResource(R.string.wizard_sn_method_success_title), style = MaterialTheme.typography.h6)
            Image(painter = image, contentDescription = null, modifier = Modifier.fillMaxWidth())
            // The network line appears only when wifiSsid is not null, formatted into the string
            // resource.
            if (wifiSsid != null) {
                Text(text = stringResource(R.string.wizard_wifi_reconnect_to_wifi_camera_connected_to, wifiSsid))
            }
            OutlinedTextField(
                value = name,
                onValueChange = { name = it },
                label = { Text(text = stringResource(R.string.wizard_wired_camera_name)) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            // onRetry is reached through the connect-to-Wi-Fi label, and onSkip through the skip
            // link.
            TextButton(onClick = onRetry) {
                Text(text = stringResource(R.string.wizard_wifi_connect_to_wifi_button))
            }
            TextButton(onClick = onSkip, modifier = Modifier.weight(1f, fill = false)) {
                Text(text = stringResource(R.string.wizard_wired_skip))
            }
            // Done is enabled once the name has a non-blank character, and it passes the name
            // untrimmed: typing "  cam " calls onRename("  cam ").
            Button(onClick = { onRename(name) }, enabled = name.isNotBlank(), modifier = Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.done))
            }
        }
    }
}
