/*
 * Builds the navigation actions the sticker scanner screen can take. Actions without arguments use
 * ActionOnlyNavDirections. The success and failure actions are private data classes that put their
 * values into a bundle, and callers reach them only through the companion's factory functions.
 */
package com.zentarix.client.ui.wizard.barcode

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType

/** Actions of the sticker scanner screen (device_connection_wizard.xml), as Safe Args would make them. */
class ScannerDirections private constructor() {
    /** The scanned sticker names a model whose camera is attached by its serial number. */
    private data class ToScanSucceeded(val model: String?, val name: String?, val token: String?) : NavDirections {
        override val actionId: Int get() = R.id.action_scanner_to_scan_succeeded
        /**
         * The connection type is always SerialNumber here. The bundle keys must match the argument
         * names of the target destination.
         */
        override val arguments get() = bundleOf("wiredConnectionType" to WiredCameraConnectionType.SerialNumber,
            "wiredCameraModel" to model, "name" to name, "token" to token)
    }

    private data class ToScanFailed(val message: String?) : NavDirections {
        override val actionId: Int get() = R.id.action_scanner_to_scan_failed
        /**
         * A null message is still put into the bundle under the message key.
         */
        override val arguments get() = bundleOf("message" to message)
    }

    companion object {
        fun toCameraPermission(): NavDirections = ActionOnlyNavDirections(R.id.action_scanner_to_camera_permission)
        fun toHelp(): NavDirections = ActionOnlyNavDirections(R.id.action_scanner_to_help)
        fun toScanSucceeded(model: String?, name: String?, token: String?): NavDirections = ToScanSucceeded(model, name, token)
        fun toScanFailed(message: String?): NavDirections = ToScanFailed(message)
        fun toScanComplete(): NavDirections = ActionOnlyNavDirections(R.id.action_scanner_to_scan_complete)
    }
}
