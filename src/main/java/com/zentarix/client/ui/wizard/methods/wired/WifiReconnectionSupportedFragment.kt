/*
 * Shows a Compose screen inside a fragment and moves the user forward or back within the device
 * connection wizard's navigation graph. onCreateView builds a ComposeView whose callbacks navigate
 * through WifiReconnectionDirections. The forward action carries the device id from the navigation
 * arguments and the wifiReconnectionSupported flag from a view model shared across the graph.
 * onViewCreated then applies edge-to-edge setup using the host activity.
 */
package com.zentarix.client.ui.wizard.methods.wired

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.extcam.cameraviewer.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.utility.WindowUtils
import wizard.WifiReconnectionViewModel

class WifiReconnectionSupportedFragment : Fragment() {

    private val navArgs: WifiReconnectionSupportedFragmentArgs by navArgs()
    /**
     * Scoped to the device_connection_wizard graph, so this is the same instance other
     * destinations in that graph get while the graph stays on the back stack.
     */
    private val viewModel: WifiReconnectionViewModel by navGraphViewModels(R.id.device_connection_wizard)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)

        WindowUtils.EdgeToEdgeHelper.setupWindow(requireActivity())
        WindowUtils.EdgeToEdgeHelper.setupInsets(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): ComposeView {
        // Looked up once when the view is created, so every navigation lambda below uses this
        // controller.
        val navController = findNavController()

        return ComposeView(requireContext()).apply {
            // Ties disposal of the composition to the fragment's view lifecycle, which can end and
            // restart while the fragment itself lives on.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    // Routes the system back press through actionBack, the same route as onBack,
                    // instead of the default back-stack pop.
                    BackHandler(enabled = true) {
                        navController.navigate(
                            WifiReconnectionDirections.actionBack(),
                        )
                    }
                    // onContinue reads the view model state when the callback runs, not when the
                    // screen is composed.
                    WifiReconnectionSupportedScreen(
                        onContinue = {
                            navController.navigate(
                                WifiReconnectionDirections.actionNext(
                                    navArgs.deviceId,
                                    viewModel.state.wifiReconnectionSupported,
                                ),
                            )
                        },
                        onBack = {
                            navController.navigate(
                                WifiReconnectionDirections.actionBack(),
                            )
                        },
                    )
                }
            }
        }
    }
}
