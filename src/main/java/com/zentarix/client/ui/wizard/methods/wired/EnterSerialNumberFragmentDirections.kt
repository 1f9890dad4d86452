/*
 * Gives the manual-input screen three navigations without arguments: to where the device's number
 * is found, to the factory reset hint, and on to turning the power off.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/** Actions of manualInputScreen (device_connection_wizard.xml), as Safe Args would make them. */
class EnterSerialNumberFragmentDirections private constructor() {
    companion object {
        fun toWhereToFind(): NavDirections = ActionOnlyNavDirections(R.id.action_manual_input_to_where_to_find)
        fun toFactoryResetHint(): NavDirections = ActionOnlyNavDirections(R.id.action_manual_input_to_factory_reset_hint)
        fun toNextStep(): NavDirections = ActionOnlyNavDirections(R.id.action_manual_input_to_turn_off_power)
    }
}
