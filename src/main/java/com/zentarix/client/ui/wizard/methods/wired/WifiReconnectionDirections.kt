/*
 * Gives the Wi-Fi-reconnection-supported screen its two navigations: back with no arguments, and
 * next, which carries the device id and whether reconnection is supported.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Actions of wifiReconnectionSupportedScreen (device_connection_wizard.xml), as Safe Args would make them. */
class WifiReconnectionDirections private constructor() {
    private data class ActionNext(val deviceId: String?, val wifiReconnectionSupported: Boolean) : NavDirections {
        override val actionId: Int get() = R.id.action_wifi_reconnection_supported_next
        /**
         * A null deviceId is put into the bundle as a null value under its key. The bundle is
         * built again on every read, so two equal actions give equal arguments.
         */
        override val arguments
            get() = bundleOf("deviceId" to deviceId, "wifiReconnectionSupported" to wifiReconnectionSupported)
    }

    companion object {
        fun actionBack(): NavDirections = ActionOnlyNavDirections(R.id.action_wifi_reconnection_supported_back)
        fun actionNext(deviceId: String?, wifiReconnectionSupported: Boolean): NavDirections =
            ActionNext(deviceId, wifiReconnectionSupported)
    }
}
