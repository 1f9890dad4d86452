/*
 * Drives the network-list screen from the scanner's flows, and sends back one-shot navigation
 * events and dialog state. Creating the view model starts a scan at once. The list and the loader
 * come straight from WifiNetworkScanner's state. A picked network leaves as a Navigate event with
 * its name, whether it is open, and whether the connector already has its password.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.methods.wireless.ErrorDialog
import com.zentarix.client.ui.wizard.methods.wireless.ScreenLoader
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn

/** The network list of the Wi-Fi reconnection flow: the phone's scan, and the network the user picks. */
class WifiViewModel(
    private val networkScanner: WifiNetworkScanner,
    private val networkConnector: WifiNetworkConnector,
) : ViewModel() {

    sealed class NavEvent {
        data class Navigate(val ssid: String, val opened: Boolean, val known: Boolean) : NavEvent()
    }

    /**
     * The channel is buffered, so an event sent before the screen collects waits for it; each
     * event reaches a single collector once.
     */
    private val events = Channel<NavEvent>(Channel.BUFFERED)
    val navigationEvents: Flow<NavEvent> = events.receiveAsFlow()

    val networkListState = networkScanner.networks

    /** Shown while a scan runs and nothing is listed yet. */
    val loader: StateFlow<ScreenLoader?> = combine(networkScanner.scanning, networkScanner.networks) { scanning, networks ->
        if (scanning && networks.isEmpty()) ScreenLoader(R.string.wizard_qr_method_step_2_wireless_select_message) else null
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    private val _errorDialog = MutableStateFlow<ErrorDialog?>(null)
    val errorDialog: StateFlow<ErrorDialog?> = _errorDialog.asStateFlow()

    init {
        refreshNetworks()
    }

    fun refreshNetworks() {
        // scan() publishes the cached list before it returns, so the check sees current data. A
        // refused scan with three cached networks just shows them; a refused scan with none shows
        // the not-found dialog.
        if (!networkScanner.scan() && networkScanner.networks.value.isEmpty()) {
            showDialog(R.string.wizard_wifi_connect_network_not_found_title, R.string.wizard_wifi_connect_network_not_found_message)
        }
    }

    fun selectNetwork(ssid: String, isOpen: Boolean) {
        // known is true only when the connector remembered a password for this exact name earlier
        // in its lifetime.
        events.trySend(NavEvent.Navigate(ssid, isOpen, networkConnector.isKnown(ssid)))
    }

    /** The safe way is the cable: the dialog tells to connect the camera by Ethernet. */
    fun needSafeConnection() = showDialog(R.string.wizard_wifi_connect_ethernet_title, R.string.wizard_wifi_connect_ethernet_message)

    private fun showDialog(title: Int, message: Int) {
        // The dismiss callback clears the state, so a dialog stays until it is dismissed, and a
        // second dialog replaces the first.
        _errorDialog.value = ErrorDialog(title, message) { _errorDialog.value = null }
    }

    class Factory(
        private val networkScanner: WifiNetworkScanner,
        private val networkConnector: WifiNetworkConnector,
    ) : ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a WifiViewModel around the given scanner and
         * connector.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = WifiViewModel(networkScanner, networkConnector) as T
    }
}
