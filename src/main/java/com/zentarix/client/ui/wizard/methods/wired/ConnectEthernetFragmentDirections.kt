/*
 * Gives the connect-Ethernet screen its only navigation, an action with no arguments that leads on
 * to the turn-on-power step.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Actions of connectEthernetScreen (device_connection_wizard.xml), as Safe Args would make them. */
class ConnectEthernetFragmentDirections private constructor() {
    companion object {
        fun toNextStep(): NavDirections = ActionOnlyNavDirections(R.id.action_connect_ethernet_to_turn_on_power)
    }
}
