/*
 * Serves two graphs from one class. state answers the device wizard. sharedState packs the
 * reconnection flow's arguments with one scanner and one connector that live as long as the model,
 * so every SharedState built shares the same pair.
 */
package wizard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import com.zentarix.client.ui.wizard.methods.wifi.WifiNetworkConnector
import com.zentarix.client.ui.wizard.methods.wifi.WifiNetworkScanner
import com.zentarix.client.ui.wizard.utils.ChangeConnectionMethod

/**
 * State of moving a wired camera to Wi-Fi (scoped to the device_connection_wizard graph). The
 * supported screen is only reached for a camera that can move, so that is where it starts.
 *
 * The same model, scoped to the wifiReconnectionFlow graph, is what the flow's screens share: the
 * phone's Wi-Fi scan, the camera's connector, and the flow's arguments (the activity's extras).
 */
class WifiReconnectionViewModel(application: Application, private val handle: SavedStateHandle) : AndroidViewModel(application) {

    data class State(val wifiReconnectionSupported: Boolean)

    val state = State(wifiReconnectionSupported = true)

    /** What the reconnecting screen needs of the flow: the camera (its full id, or its server's id) and the method. */
    data class SharedState(
        val cameraId: String?,
        val method: ChangeConnectionMethod,
        val networkScanner: WifiNetworkScanner,
        val networkConnector: WifiNetworkConnector,
    ) {
        /**
         * For example, "abc:2" gives "abc". An id without ':' comes back whole, so a server id
         * passed as deviceId is its own serverId.
         */
        val serverId: String? get() = cameraId?.substringBefore(':')
    }

    /**
     * Kept as a Lazy and not only as a delegate, so onCleared can tell whether the scanner was
     * ever built.
     */
    private val scanner = lazy { WifiNetworkScanner(getApplication()) }

    val networkScanner by scanner

    val networkConnector by lazy { WifiNetworkConnector() }

    /** The activity's newIntent names the camera cameraId; the device wizard's next action names it deviceId. */
    fun sharedState() = SharedState(
        handle.get<String>("cameraId") ?: handle.get<String>("deviceId"),
        handle.get<ChangeConnectionMethod>("reconnection_method") ?: ChangeConnectionMethod.ETHERNET_WIFI,
        networkScanner,
        networkConnector,
    )

    override fun onCleared() {
        // Closing only a scanner that was built avoids creating one just to close it.
        if (scanner.isInitialized()) scanner.value.close()
    }
}
