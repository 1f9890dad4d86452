/*
 * Runs the turn-off-power step. A Next tap either sends the user to manual input or asks
 * ConnectionService to attach the device, while the state tracks the attempt. An attach that
 * succeeds, or that fails with NotFoundError, is stored on the shared ScreenParams and Finish is
 * sent. Any other failure only sets failed and waits for a retry. The other taps map one-to-one to
 * events, except the instructions toggle, which lives in the state.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.sdk.network.data.error.NotFoundError
import com.zentarix.sdk.network.data.v4.CameraFormFactor
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import screen.TurnOffPowerScreenViewModel
import services.ConnectionService

/**
 * The first wired step: the user switches the camera off while the cloud is told which device to
 * expect (its attachment token), which the later steps wait on.
 */
class TurnOffPowerViewModel(
    private val wiredParams: WiredParams,
    private val connectionParams: CameraModelInfo?,
    private val screenParams: TurnOffPowerScreenViewModel.ScreenParams,
    private val connectionService: ConnectionService,
) : ViewModel() {

    sealed interface TurnOffPowerEvent {
        object Finish : TurnOffPowerEvent
        object ManualInput : TurnOffPowerEvent
        object Cancel : TurnOffPowerEvent
        object Feedback : TurnOffPowerEvent
        object Shop : TurnOffPowerEvent
    }

    /** attaching while the cloud is asked, failed when it could not be reached. */
    data class TurnOffPowerState(
        val formFactor: CameraFormFactor,
        val attaching: Boolean = false,
        val failed: Boolean = false,
        val instructionsShown: Boolean = false,
    )

    /**
     * With no model info, the form factor falls back to HOME.
     */
    private val mutableState = MutableStateFlow(TurnOffPowerState(connectionParams?.formFactor ?: CameraFormFactor.HOME))
    val state: StateFlow<TurnOffPowerState> = mutableState

    private val eventChannel = Channel<TurnOffPowerEvent>(Channel.BUFFERED)
    val events: Flow<TurnOffPowerEvent> = eventChannel.receiveAsFlow()

    /** Without an entered id the user is sent to enter one; else the device's attachment is asked for. */
    fun onNextClicked() {
        val deviceId = wiredParams.deviceId
        if (deviceId == null) {
            eventChannel.trySend(TurnOffPowerEvent.ManualInput)
            return
        }
        // Ignores taps while an attach is already running, so repeated Next or Retry taps start no
        // second request.
        if (mutableState.value.attaching) return
        // Clearing failed at the start hides the earlier error while the retry runs.
        mutableState.update { it.copy(attaching = true, failed = false) }
        viewModelScope.launch {
            // runCatching keeps the outcome as a Result, which is the form ScreenParams stores.
            val result = runCatching { connectionService.attach(connectionParams, wiredParams) }
            // A device the cloud doesn't know goes on as well: the connecting step shows it as not connected.
            val goOn = result.isSuccess || result.exceptionOrNull() is NotFoundError
            // A NotFoundError is stored too, as a failed Result, so the next step gets the failure
            // rather than nothing.
            if (goOn) screenParams.attachment = result
            // Success gives failed=false and Finish. NotFoundError gives failed=false and Finish.
            // Any other exception gives failed=true, sends no event, and leaves attachment as it
            // was.
            mutableState.update { it.copy(attaching = false, failed = !goOn) }
            if (goOn) eventChannel.send(TurnOffPowerEvent.Finish)
        }
    }

    /**
     * Takes the same path, so the missing-id redirect and the running-attach guard apply to
     * retries too.
     */
    fun onRetryClicked() = onNextClicked()

    fun onRestartClicked() {
        eventChannel.trySend(TurnOffPowerEvent.Cancel)
    }

    fun onOpenInstructionsClicked() {
        // Each tap flips instructionsShown, so two taps hide the instructions again.
        mutableState.update { it.copy(instructionsShown = !it.instructionsShown) }
    }

    fun onOpenShopClicked() {
        eventChannel.trySend(TurnOffPowerEvent.Shop)
    }

    fun onStartFeedbackClicked() {
        eventChannel.trySend(TurnOffPowerEvent.Feedback)
    }

    /** wifiNetwork, the network of a camera coming from Wi-Fi, plays no part in a wired attachment. */
    class Factory(
        private val wiredParams: WiredParams,
        @Suppress("UNUSED_PARAMETER") wifiNetwork: String?,
        private val connectionParams: CameraModelInfo?,
        private val screenParams: TurnOffPowerScreenViewModel.ScreenParams,
        private val connectionService: ConnectionService,
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and builds a TurnOffPowerViewModel from the four values it keeps.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            TurnOffPowerViewModel(wiredParams, connectionParams, screenParams, connectionService) as T
    }
}
