/*
 * A wired-wizard step with legacy step index 1, whose next action navigates onward.
 */
package com.zentarix.client.ui.wizard.methods.wired

import androidx.navigation.fragment.findNavController

class ConnectEthernetFragment : WiredConnectionStepFragment(
    legacyStepIndex = 1
) {

    override fun onNextClick() {
        findNavController().navigate(
            ConnectEthernetFragmentDirections.toNextStep()
        )
    }
}
