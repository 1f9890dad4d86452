package wizard

import androidx.lifecycle.ViewModel

/**
 * State of moving a wired camera to Wi-Fi (scoped to the device_connection_wizard graph). The
 * supported screen is only reached for a camera that can move, so that is where it starts.
 */
class WifiReconnectionViewModel : ViewModel() {

    data class State(val wifiReconnectionSupported: Boolean)

    val state = State(wifiReconnectionSupported = true)
}
