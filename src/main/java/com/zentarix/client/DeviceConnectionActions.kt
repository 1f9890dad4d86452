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
    }
}
