/*
 * Gives the connect-cable screen its only navigation, an action with no arguments that leads to
 * the check-Wi-Fi step of the same flow.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Actions of connectCableScreen (camera_wifi_reconnection_flow.xml), as Safe Args would make them. */
class ConnectCableFragmentDirections private constructor() {
    companion object {
        fun toNextStep(): NavDirections = ActionOnlyNavDirections(R.id.action_connect_cable_to_check_wifi)
    }
}
