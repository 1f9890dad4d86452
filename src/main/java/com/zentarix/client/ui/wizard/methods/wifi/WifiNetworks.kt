/*
 * Lists the Wi-Fi networks the phone can see and moves the camera onto one of them.
 * WifiNetworkScanner registers its broadcast receiver as soon as it is built, so its two
 * StateFlows update both on scan() and whenever the system reports new results; the receiver stays
 * registered until close() is called. WifiNetworkConnector does not depend on the scanner. It
 * keeps an in-memory map of passwords keyed by network name, and it starts a ServerWifiConnector
 * whose mode depends on the connection method.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import com.zentarix.client.ui.cameras.CamerasProvider
import com.zentarix.client.ui.wizard.methods.QrWifiSelectStepBase
import com.zentarix.client.ui.wizard.utils.ChangeConnectionMethod
import com.zentarix.sdk.network.data.v5.WifiAccessPoint
import com.zentarix.sdk.network.networkcall.CallStatusListener
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import wifi.setup.ServerWifiConnector

/**
 * The Wi-Fi networks the phone sees, as the legacy QR step lists them: the last scan's results
 * at once, then each new scan's as the system announces them.
 */
class WifiNetworkScanner(context: Context) {
    private val appContext = context.applicationContext
    private val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

    private val _networks = MutableStateFlow<List<WifiAccessPoint>>(emptyList())
    val networks: StateFlow<List<WifiAccessPoint>> = _networks.asStateFlow()

    private val _scanning = MutableStateFlow(false)
    val scanning: StateFlow<Boolean> = _scanning.asStateFlow()

    /**
     * Every results broadcast, whichever scan produced it, ends the scanning state and publishes
     * the list again.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            _scanning.value = false
            publish()
        }
    }

    init {
        appContext.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
    }

    /** Asks for a new scan; false when the system refuses one. */
    fun scan(): Boolean {
        // startScan returns false when the system declines the request; the cached results are
        // still published below, so the last scan's list still shows.
        val started = wifiManager.startScan()
        _scanning.value = started
        publish()
        return started
    }

    /** One entry a network name, the strongest signal first; hidden networks left out. */
    private fun publish() {
        // Sorting before distinctBy keeps the strongest entry for each name. For example,
        // (HomeNet, -70), (HomeNet, -50), (Cafe, -60) become HomeNet at -50, then Cafe at -60.
        _networks.value = wifiManager.scanResults.orEmpty()
            .filter { !it.SSID.isNullOrBlank() }
            .sortedByDescending { it.level }
            .distinctBy { it.SSID }
            .map { WifiAccessPoint(it.SSID, it.level.toDouble(), QrWifiSelectStepBase.protectionFromCapabilities(it.capabilities)) }
    }

    fun close() = appContext.unregisterReceiver(receiver)
}

/**
 * Moves the camera's server to a network through the legacy ServerWifiConnector, and keeps, for
 * the rest of the flow, the password of each network the camera has joined.
 */
class WifiNetworkConnector : KoinComponent {
    /**
     * Held only in this instance and never persisted; remembering a name again replaces its
     * password. Lookups are exact and case-sensitive.
     */
    private val passwords = mutableMapOf<String, String>()

    fun isKnown(ssid: String) = ssid in passwords

    fun password(ssid: String): String? = passwords[ssid]

    fun remember(ssid: String, password: String) {
        passwords[ssid] = password
    }

    /**
     * From one Wi-Fi network to another the server is also tracked in the roster until it reports
     * the new network; otherwise only the command is sent. The connector holds the listener weakly.
     */
    fun connect(
        serverId: String,
        ssid: String,
        password: String,
        protection: String?,
        method: ChangeConnectionMethod,
        listener: CallStatusListener<Void>,
    ): ServerWifiConnector = ServerWifiConnector(serverId, ssid, password, protection, get<CamerasProvider>()).apply {
        // WIFI_WIFI starts the Wi-Fi to Wi-Fi mode, and every other method takes plain Wi-Fi mode.
        // The connector comes back already started. Because the listener is held weakly, the
        // caller must keep its own reference for callbacks to arrive.
        if (method == ChangeConnectionMethod.WIFI_WIFI) startWifiWifiMode(listener) else startWifiMode(listener)
    }
}
