/*
 * Drives the camera sticker scanner. It starts in Scanning when the camera permission is already
 * granted and in onboarding otherwise, and it moves to Scanning once startScanningClicked or
 * onCameraPermissionChanged finds the permission. Results from the scanner view arrive in
 * onScanResult, which sets the loading and error flags and turns a recognised code into a one-off
 * event. Requests for help and for the app settings are also sent as events. The scan format is
 * read from the SavedStateHandle that the Factory passes in.
 */
package com.zentarix.client.ui.wizard.barcode

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.wizard.barcode.scanbarcode.ScanFormat
import com.zentarix.client.ui.wizard.onboarding.OnboardingStep
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The sticker scanner: onboarding until the camera may be used, then scanning; a recognised code
 * ends in an event that moves the wizard on.
 */
class CameraStickerScannerViewModel(
    handle: SavedStateHandle,
    private val userDataCache: UserDataCache,
    private val scannerClient: ScannerClient,
) : ViewModel() {

    /**
     * One-off requests for the hosting screen. They are delivered through the shared flow and are
     * not kept in state.
     */
    sealed interface Event {
        object NavigateToCameraPermission : Event
        object NavigateToHelp : Event
        data class ScanSucceeded(val serial: String, val model: String?, val name: String?, val token: String?) : Event
        data class ScanFailed(val message: String?) : Event
        /** A serial number was read, or the user will go on without the sticker (null name). */
        data class ScanComplete(val wiredDeviceName: String?) : Event
        object OpenAppSettings : Event
    }

    /** The code the scanner reads: the screen's scanFormat argument, the model QR code by default. */
    internal val format: ScanFormat =
        handle.get<String>(KEY_SCAN_FORMAT)?.let { ScanFormat.valueOf(it) } ?: ScanFormat.DeviceModel

    /**
     * With no replay and one extra slot using DROP_OLDEST, tryEmit never fails. With no collector
     * the event is dropped; when two events arrive before collection, only the newer one is kept.
     */
    private val _events = MutableSharedFlow<Event>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val events: SharedFlow<Event> = _events

    /**
     * The first state is chosen once, at construction, from the current permission. A user who
     * already granted it therefore skips the onboarding.
     */
    private val _uiState = MutableStateFlow(
        if (scannerClient.hasCameraPermission()) CameraStickerScannerUiState.Scanning()
        else CameraStickerScannerUiState.Onboarding(OnboardingStep.Intro, permission = false)
    )
    val uiState: StateFlow<CameraStickerScannerUiState> = _uiState.asStateFlow()

    fun startScanningClicked() {
        // Without the permission, the onboarding moves on to its CameraPermission step instead of
        // scanning.
        _uiState.value = if (scannerClient.hasCameraPermission()) {
            CameraStickerScannerUiState.Scanning()
        } else {
            CameraStickerScannerUiState.Onboarding(OnboardingStep.CameraPermission, permission = false)
        }
    }

    /** The permission answer came back: scan once it is granted. */
    fun onCameraPermissionChanged() {
        // A denial leaves the state unchanged, so the permission step stays on screen.
        if (scannerClient.hasCameraPermission()) {
            _uiState.value = CameraStickerScannerUiState.Scanning()
        }
    }

    /** The permission can no longer be asked for here: it is granted in the app's settings. */
    fun grantCameraAccessClicked() {
        _events.tryEmit(Event.OpenAppSettings)
    }

    fun onHelpClicked() {
        _events.tryEmit(Event.NavigateToHelp)
    }

    fun onCantFindStickerClicked() {
        // Skips the scan: this sends the same completion event as a read serial, but without a
        // name.
        _events.tryEmit(Event.ScanComplete(wiredDeviceName = null))
    }

    fun onErrorShown() {
        // Clears the error once the screen has shown it, so later recompositions don't show it
        // again.
        updateScanning { it.copy(error = null) }
    }

    fun onScanResult(result: ZentarixScannerView.ScanResult) {
        when (result) {
            // Processing clears any earlier error, so an old message doesn't stay on screen during
            // a new attempt.
            ZentarixScannerView.ScanResult.Processing -> updateScanning { it.copy(isLoading = true, error = null) }
            is ZentarixScannerView.ScanResult.Error -> updateScanning { it.copy(isLoading = false, error = ScanError.Message(result.message)) }
            is ZentarixScannerView.ScanResult.Recognized -> {
                // Loading is turned off before the result is handled, so an InvalidFormat error is
                // set on a state that is no longer loading.
                updateScanning { it.copy(isLoading = false) }
                onRecognized(result.result)
            }
        }
    }

    private fun onRecognized(device: ZentarixScannerView.RecognizedDevice) {
        when (device) {
            is ZentarixScannerView.RecognizedDevice.Serial -> _events.tryEmit(Event.ScanComplete(device.value))
            is ZentarixScannerView.RecognizedDevice.Model -> {
                // A recognised device without a serial number is shown as an invalid format.
                val serial = device.value.deviceInfo?.serialNumber
                // A model code whose deviceInfo is null, or carries no serial number, ends here.
                // Scanning stays open for another try.
                if (serial == null) {
                    updateScanning { it.copy(error = ScanError.InvalidFormat) }
                } else {
                    _events.tryEmit(Event.ScanSucceeded(serial, device.value.model.name, device.value.model.name, null))
                }
            }
        }
    }

    private fun updateScanning(block: (CameraStickerScannerUiState.Scanning) -> CameraStickerScannerUiState.Scanning) {
        // Changes apply only while Scanning. A result that arrives during onboarding is dropped
        // and doesn't switch the screen.
        _uiState.update { state -> if (state is CameraStickerScannerUiState.Scanning) block(state) else state }
    }

    /**
     * Creates the view model with the SavedStateHandle built from the navigation arguments, which
     * is where the scan format is read.
     */
    class Factory(
        owner: SavedStateRegistryOwner,
        args: Bundle?,
        private val userDataCache: UserDataCache,
        private val scannerClient: ScannerClient,
    ) : AbstractSavedStateViewModelFactory(owner, args) {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            CameraStickerScannerViewModel(handle, userDataCache, scannerClient) as T
    }

    private companion object {
        /**
         * The same key that ScannerHelperFragmentArgs uses for the format in its bundle.
         */
        const val KEY_SCAN_FORMAT = "scanFormat"
    }
}
