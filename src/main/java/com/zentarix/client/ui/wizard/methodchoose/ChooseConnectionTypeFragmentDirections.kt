/*
 * Builds the two actions that leave the connection type screen. One is a plain action to the QR
 * flow; the wired action carries the chosen wired connection type in its bundle.
 */
package com.zentarix.client.ui.wizard.methodchoose

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType

/** Actions of the connection type screen (device_connection_wizard.xml), as Safe Args would make them. */
class ChooseConnectionTypeFragmentDirections private constructor() {
    private data class ToWired(val type: WiredCameraConnectionType) : NavDirections {
        override val actionId: Int get() = R.id.action_connection_type_to_wired
        /**
         * The key must match the argument name of the wired destination.
         */
        override val arguments get() = bundleOf("wiredConnectionType" to type)
    }

    companion object {
        fun toQrCode(): NavDirections = ActionOnlyNavDirections(R.id.action_connection_type_to_qr_code)
        fun toWired(type: WiredCameraConnectionType): NavDirections = ToWired(type)
    }
}
