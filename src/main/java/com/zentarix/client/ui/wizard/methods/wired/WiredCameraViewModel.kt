/*
 * Backs the connected-camera screen: renaming, skipping and moving the camera to Wi-Fi all end in
 * one-shot events on a buffered channel. The current Wi-Fi network is kept in the
 * SavedStateHandle, so it survives process recreation, and each completed move is also sent on a
 * separate channel. A failed move sets a flag that stays until it is dismissed or retried.
 * Retrying navigates to the Wi-Fi reconnection destination for this camera again.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import com.zentarix.client.di.networkSdk
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

/**
 * The connected camera: the user names it, or skips, which ends the wizard, or moves it to Wi-Fi
 * (the Wi-Fi reconnection flow hands back the network it joined or why it failed).
 */
class WiredCameraViewModel(
    private val handle: SavedStateHandle,
    private val cameraId: String?,
    /** The name the camera was attached under. */
    private val cameraName: String?,
    /** The model being connected, for its picture. */
    val deviceModel: CameraModelInfo?,
) : ViewModel() {

    sealed interface Event {
        data class Failure(val message: String) : Event
        object Finished : Event
        data class Navigate(val destination: WizardDestination) : Event
    }

    private val eventChannel = Channel<Event>(Channel.BUFFERED)
    val events: Flow<Event> = eventChannel.receiveAsFlow()

    /**
     * Kept apart from wifiSsid: this channel delivers every move once, even two moves in a row to
     * the same network, while the StateFlow holds only the latest value and drops equal repeats.
     */
    private val reconnected = Channel<String>(Channel.BUFFERED)
    /** Each network the camera has just moved to. */
    val reconnectedSsid: Flow<String> = reconnected.receiveAsFlow()

    /** The network the camera is on, null while it is on the cable. */
    val wifiSsid: StateFlow<String?> = handle.getStateFlow(KEY_WIFI_SSID, null)

    private val reconnectionFailed = MutableStateFlow(false)
    /** True while the failed move to Wi-Fi is shown. */
    val isReconnecting: StateFlow<Boolean> = reconnectionFailed

    /** A name like the one the camera has needs no renaming. */
    fun renameCamera(name: String) {
        val id = cameraId
        // When there is nothing to send, the network call is skipped and the screen finishes at
        // once. With cameraName Garage, entering Garage or blank text finishes; entering Garden
        // renames.
        if (id == null || name.isBlank() || name == cameraName) return finish()
        viewModelScope.launch {
            try {
                // Any exception becomes Failure with its message, or with its class name when the
                // message is null; Finished is not sent then.
                networkSdk.api4Service.renameCamera(id, name).executeAsync()
                eventChannel.send(Event.Finished)
            } catch (e: Exception) {
                eventChannel.send(Event.Failure(e.message ?: e.javaClass.simpleName))
            }
        }
    }

    fun onSkip() = finish()

    fun onBackClick() = finish()

    /** Moves the camera to Wi-Fi (again). */
    fun onRetryClick() {
        eventChannel.trySend(Event.Navigate(WizardDestination.WifiReconnection(cameraId)))
    }

    fun onWifiSelected(ssid: String) {
        handle[KEY_WIFI_SSID] = ssid
        reconnected.trySend(ssid)
    }

    /** A lost connection leaves the camera on the fallback network, if there is one. */
    fun onWifiFailed(connectionLost: Boolean, fallbackWifi: String?) {
        // Without a lost connection the stored network is left as it was. With one, the fallback
        // replaces it, and a null fallback stores null.
        if (connectionLost) handle[KEY_WIFI_SSID] = fallbackWifi
        reconnectionFailed.value = true
    }

    fun onDismissError() {
        reconnectionFailed.value = false
    }

    fun onErrorBannerAction() {
        // Clears the failure first, so the banner is gone before the reconnection destination
        // opens again.
        reconnectionFailed.value = false
        onRetryClick()
    }

    private fun finish() {
        eventChannel.trySend(Event.Finished)
    }

    class Factory(
        owner: SavedStateRegistryOwner,
        defaultArgs: Bundle?,
        private val cameraId: String?,
        private val cameraName: String?,
        private val session: CameraModelInfo?,
    ) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
        /**
         * The handle comes from the saved-state factory for this owner, with defaultArgs as its
         * starting values; modelClass is ignored.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T =
            WiredCameraViewModel(handle, cameraId, cameraName, session) as T
    }

    private companion object {
        const val KEY_WIFI_SSID = "wifiSsid"
    }
}
