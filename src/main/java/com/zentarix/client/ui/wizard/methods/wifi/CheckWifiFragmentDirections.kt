/*
 * Gives the check-Wi-Fi screen its only navigation, an action with no arguments that moves on to
 * choosing the network the camera should join.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Actions of checkWifiScreen (camera_wifi_reconnection_flow.xml), as Safe Args would make them. */
class CheckWifiFragmentDirections private constructor() {
    companion object {
        fun actionTurnOnWifi(): NavDirections = ActionOnlyNavDirections(R.id.action_check_wifi_to_choose_network)
    }
}
