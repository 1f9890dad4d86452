/*
 * Shows the wizard's Wi-Fi check step as a Compose screen hosted in a fragment, and navigates to
 * the turn-on-Wi-Fi destination when that screen's onNext fires. The status bar is hidden once the
 * view has been created.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.utility.WindowUtils

class CheckWifiFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowUtils.SystemBars.hideStatusBar(requireActivity())
        WindowUtils.SystemBars.disableExtendingContentUnderBars(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        // The controller is looked up once, before composition, and captured by the onNext lambda.
        val navController = findNavController()
        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the lifecycle of the fragment's view tree.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    CheckWifiScreen(
                        onNext = {
                            navController.navigate(CheckWifiFragmentDirections.actionTurnOnWifi())
                        }
                    )
                }
            }
        }
    }
}
