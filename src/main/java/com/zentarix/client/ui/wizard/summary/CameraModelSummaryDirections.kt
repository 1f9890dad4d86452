/*
 * Builds the model summary screen's directions: the wired one carries its three arguments, the
 * wireless one none.
 */
package com.zentarix.client.ui.wizard.summary

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType

/** Actions of the model summary screen (device_connection_wizard.xml), as Safe Args would make them. */
class CameraModelSummaryDirections private constructor() {
    /** [deviceId]: the serial number already known (read from the sticker), the wired flow's view model's deviceId. */
    private data class ToWiredFlow(val type: WiredCameraConnectionType, val wiredCameraModel: String?, val deviceId: String?) : NavDirections {
        override val actionId: Int get() = R.id.action_summary_to_wired_flow
        /**
         * The keys wiredConnectionType and deviceId are the names WiredConnectionViewModel reads
         * from its handle. Null values are stored as null.
         */
        override val arguments get() = bundleOf("wiredConnectionType" to type, "wiredCameraModel" to wiredCameraModel, "deviceId" to deviceId)
    }

    companion object {
        /**
         * deviceId defaults to null for callers with no id yet. The bundle is rebuilt on each read
         * of arguments.
         */
        fun toWiredFlow(type: WiredCameraConnectionType, wiredCameraModel: String?, deviceId: String? = null): NavDirections =
            ToWiredFlow(type, wiredCameraModel, deviceId)

        fun toWirelessFlow(): NavDirections = ActionOnlyNavDirections(R.id.action_summary_to_wireless_flow)
    }
}
