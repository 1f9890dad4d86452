/*
 * A wired-wizard step with legacy step index 2, whose next action navigates onward.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.navigation.fragment.findNavController

class TurnOnPowerFragment : WiredConnectionStepFragment(
    legacyStepIndex = 2
) {

    override fun onNextClick() {
        findNavController().navigate(
            TurnOnPowerFragmentDirections.toNextStep()
        )
    }
}
