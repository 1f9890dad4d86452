/*
 * Gives the turn-on-power screen its only navigation, an action with no arguments that leads on to
 * the connecting step.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Actions of turnOnPowerScreen (device_connection_wizard.xml), as Safe Args would make them. */
class TurnOnPowerFragmentDirections private constructor() {
    companion object {
        fun toNextStep(): NavDirections = ActionOnlyNavDirections(R.id.action_turn_on_power_to_connecting)
    }
}
