/*
 * Builds the NavDirections the turn-off step navigates with. Only actionManualInput carries
 * arguments; the other two are bare action ids.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/**
 * Actions of turnOffPowerScreen (device_connection_wizard.xml), as Safe Args would make them. The
 * arguments go into the bundle as they are, so they must be bundle values (String, Parcelable...).
 */
class WiredNavDirections private constructor() {
    /**
     * The bundle is rebuilt on each read of arguments. bundleOf throws IllegalArgumentException
     * there if wifiNetwork is of a type it can't store, while null values go in as null.
     */
    private data class ActionManualInput(val wifiNetwork: Any?, val serialNumber: String?) : NavDirections {
        override val actionId: Int get() = R.id.action_turn_off_power_to_manual_input
        override val arguments get() = bundleOf("wifiNetwork" to wifiNetwork, "serialNumber" to serialNumber)
    }

    companion object {
        fun actionFinish(): NavDirections = ActionOnlyNavDirections(R.id.action_turn_off_power_to_connect_ethernet)
        fun actionManualInput(wifiNetwork: Any?, serialNumber: String?): NavDirections = ActionManualInput(wifiNetwork, serialNumber)
        fun actionCancel(): NavDirections = ActionOnlyNavDirections(R.id.action_wired_flow_cancel)
    }
}
