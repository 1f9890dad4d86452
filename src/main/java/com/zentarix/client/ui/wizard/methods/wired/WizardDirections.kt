/*
 * Turns a WizardDestination into its NavDirections. The when is exhaustive over the sealed
 * interface, so a new destination fails to compile until it gets an action here.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Where the connected screen goes on. */
sealed interface WizardDestination {
    /** The camera's move to Wi-Fi. */
    data class WifiReconnection(val deviceId: String?) : WizardDestination
}

/** Actions of wiredCameraConnectedScreen (device_connection_wizard.xml), as Safe Args would make them. */
class WizardDirections private constructor() {
    private data class Action(override val actionId: Int, override val arguments: android.os.Bundle) : NavDirections

    companion object {
        /**
         * A null deviceId is still stored, as a null value under the deviceId key.
         */
        fun from(destination: WizardDestination): NavDirections = when (destination) {
            is WizardDestination.WifiReconnection ->
                Action(R.id.action_connected_to_wifi_reconnection_supported, bundleOf("deviceId" to destination.deviceId))
        }
    }
}
