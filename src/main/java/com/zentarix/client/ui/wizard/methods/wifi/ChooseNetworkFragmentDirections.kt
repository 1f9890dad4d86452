/*
 * Builds the one navigation out of the network-choice screen. It carries the picked network's name
 * and two flags to the reconnecting step in a bundle.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Actions of chooseNetworkScreen (camera_wifi_reconnection_flow.xml), as Safe Args would make them. */
class ChooseNetworkFragmentDirections private constructor() {
    private data class ActionConfirmNetworkPassword(val ssid: String, val opened: Boolean, val known: Boolean) : NavDirections {
        override val actionId: Int get() = R.id.action_choose_network_to_reconnecting
        /**
         * The bundle is built again from the fields on every read, so equal actions give equal
         * bundles; opened and known travel as booleans.
         */
        override val arguments get() = bundleOf("ssid" to ssid, "opened" to opened, "known" to known)
    }

    companion object {
        fun actionConfirmNetworkPassword(ssid: String, opened: Boolean, known: Boolean): NavDirections =
            ActionConfirmNetworkPassword(ssid, opened, known)
    }
}
