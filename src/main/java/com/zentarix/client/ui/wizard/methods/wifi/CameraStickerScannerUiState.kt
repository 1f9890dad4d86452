/*
 * Runs the camera's move to a chosen Wi-Fi network. An open or known network starts at CONNECTING
 * and connects at once from init. Any other network starts at PASSWORD, and retry connects with
 * the typed password. The connector reports through the held listener: success remembers the
 * password and shows CONNECTED. Failure goes back to a step the user can act on and sends a
 * Failure or Navigate event through a buffered channel. The connector is cancelled on cancel,
 * before each new attempt and when the view model is cleared.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.utils.ReconnectionFailureHandler
import com.zentarix.sdk.network.data.error.ExceptionError
import com.zentarix.sdk.network.data.error.FallbackError
import com.zentarix.sdk.network.data.error.NetworkError
import com.zentarix.sdk.network.data.v5.WifiProtection
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.CallStatusListener.CallStatus
import com.zentarix.sdk.network.networkcall.NetworkCall
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import wifi.setup.ServerWifiConnector
import wizard.WifiReconnectionViewModel.SharedState
import java.util.concurrent.TimeoutException

/**
 * The view model of the camera reconnecting screen (CameraReconnectingFragment names it so): it
 * sends the camera to the network chosen on the list (arguments ssid, opened, known), asking first
 * for the password of a protected network the flow doesn't know yet.
 */
class CameraStickerScannerUiState(
    handle: SavedStateHandle,
    private val sharedState: SharedState,
) : ViewModel() {

    /**
     * One-off outcomes for the fragment: either a destination to open or a failure reason for the
     * failure handler.
     */
    sealed class Event {
        data class Navigate(val destinationId: Int, val args: Bundle?) : Event()
        data class Failure(val reason: ReconnectionFailureHandler.Reason) : Event()
    }

    enum class Step { PASSWORD, CONNECTING, CONNECTED }

    /**
     * The password change callback travels in the state, so the screen can pass it straight to its
     * field.
     */
    data class UiState(val ssid: String, val step: Step, val password: String, val onPasswordChange: (String) -> Unit)

    /**
     * The ssid argument is required, and creating the view model without it throws.
     */
    private val ssid: String = requireNotNull(handle["ssid"])
    private val opened: Boolean = handle["opened"] ?: false
    private val known: Boolean = handle["known"] ?: false

    /**
     * For example, opened=false and known=true start at CONNECTING with an empty typed password,
     * so init connects with the remembered one.
     */
    private val state = MutableStateFlow(
        UiState(ssid, if (opened || known) Step.CONNECTING else Step.PASSWORD, "") { value -> updatePassword(value) }
    )
    private val events = Channel<Event>(Channel.BUFFERED)

    /**
     * The running connection, if there is one. It is replaced on every attempt and cancelled
     * first.
     */
    private var connector: ServerWifiConnector? = null

    /** Held here: the connector keeps only a weak reference to it. */
    private val listener = object : CallStatusListener<Void> {
        override fun onChanged(call: NetworkCall<Void>?, status: CallStatus, value: Void?, error: NetworkError?) {
            when (status) {
                CallStatus.SUCCEEDED -> {
                    // The password is stored under this ssid only after a success, so a rejected
                    // one is not kept.
                    sharedState.networkConnector.remember(ssid, state.value.password)
                    state.update { it.copy(step = Step.CONNECTED) }
                }
                CallStatus.FAILED -> onFailed(error)
                else -> Unit
            }
        }
    }

    fun uiState(): StateFlow<UiState> = state.asStateFlow()

    fun events(): Flow<Event> = events.receiveAsFlow()

    /**
     * Placed after state, events and listener, which connect uses. An init block above them would
     * see those properties unset.
     */
    init {
        if (state.value.step == Step.CONNECTING) connect()
    }

    private fun updatePassword(value: String): Unit = state.update { it.copy(password = value) }

    /** Connects (again) with the password on the screen. */
    fun retry() = connect()

    fun cancel() {
        connector?.cancel()
        // The Cancelled failure is sent even when no connector has started.
        events.trySend(Event.Failure(ReconnectionFailureHandler.Reason.Cancelled))
    }

    private fun connect() {
        val serverId = sharedState.serverId
        // Without a server id nothing is sent, and the failure carries no network name.
        if (serverId == null) {
            events.trySend(Event.Failure(ReconnectionFailureHandler.Reason.Failed(null)))
            return
        }
        // An open network uses an empty password. A known network uses the remembered password on
        // its first try, or an empty one if none is stored. A failure sets the step to PASSWORD,
        // so retry then takes the field, which the first attempt filled with the remembered
        // password.
        val password = if (opened) "" else if (known && state.value.step != Step.PASSWORD) {
            sharedState.networkConnector.password(ssid).orEmpty()
        } else {
            state.value.password
        }
        // Protection comes from the last scan's entry for this ssid. If the network is missing
        // from that scan, it is null and no protection value is passed.
        val protection = if (opened) WifiProtection.OPEN else sharedState.networkScanner.networks.value.firstOrNull { it.ssid == ssid }?.protection
        // The password in use is written back, so the field shows it and the success branch
        // remembers exactly what was sent.
        state.update { it.copy(step = Step.CONNECTING, password = password) }
        // Any earlier attempt is cancelled before the new one replaces it.
        connector?.cancel()
        connector = sharedState.networkConnector.connect(serverId, ssid, password, protection?.value, sharedState.method, listener)
    }

    /**
     * As the legacy network step: a camera that stays silent past the timeout has lost its network
     * and goes back to the cable; a camera back on another network reports it as the fallback.
     */
    private fun onFailed(error: NetworkError?) {
        // An open network has no password to correct, so it stays on CONNECTING. Any other network
        // returns to PASSWORD so the user can retry.
        state.update { it.copy(step = if (opened) Step.CONNECTING else Step.PASSWORD) }
        val event = when {
            // A FallbackError reports its ssid. Any other error, a null one included, fails
            // without a network name.
            error is ExceptionError && error.cause is TimeoutException -> Event.Navigate(R.id.connectCableScreen, null)
            error is FallbackError -> Event.Failure(ReconnectionFailureHandler.Reason.Failed(error.ssid))
            else -> Event.Failure(ReconnectionFailureHandler.Reason.Failed(null))
        }
        events.trySend(event)
    }

    override fun onCleared() {
        // Stops a running attempt when the view model is cleared.
        connector?.cancel()
    }

    /**
     * Builds the view model with the navigation arguments in its SavedStateHandle, which is where
     * ssid, opened and known are read.
     */
    class Factory(
        owner: SavedStateRegistryOwner,
        args: Bundle?,
        private val sharedState: SharedState,
    ) : AbstractSavedStateViewModelFactory(owner, args) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            CameraStickerScannerUiState(handle, sharedState) as T
    }
}
