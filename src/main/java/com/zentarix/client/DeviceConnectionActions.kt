package com.zentarix.client

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

class DeviceConnectionActions {
    companion object {
        fun toDeviceConnectionWizard(): NavDirections {
            // Carries no arguments; the destination comes from the action id in the navigation
            // graph.
            return ActionOnlyNavDirections(R.id.action_to_deviceConnectionWizard)
        }

        /** Connecting a camera starts with the wizard's discovery of nearby devices. */
        fun startBleDiscovery(): NavDirections = ActionOnlyNavDirections(R.id.action_to_ble_discovery)

        /** Connecting a camera from the cameras tab: the wizard opens on its start, the vendors screen. */
        fun toDashboard(): NavDirections = ActionOnlyNavDirections(R.id.action_to_dashboard)
    }
}
