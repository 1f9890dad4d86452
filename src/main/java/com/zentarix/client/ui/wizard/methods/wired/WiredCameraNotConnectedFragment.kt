/*
 * Hosts a Compose screen that shows the camera model name passed in the navigation arguments and
 * offers a manual-input path or a way back. System back and the screen's own back action both go
 * through handleBackNavigation with the same navigation controller. The manual-input action first
 * makes the manual input screen the start of the wiredConnectionFlow graph, then navigates there
 * with camera data taken from the view model. That view model is scoped to the flow's graph, so it
 * holds state shared across the flow's destinations.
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
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.extcam.cameraviewer.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.utility.WindowUtils
import navigation.handleBackNavigation

/**
 * Screen shown when the camera is not connected by wire.
 */
class WiredCameraNotConnectedFragment: Fragment() {

    private val args: WiredCameraNotConnectedFragmentArgs by navArgs()
    /**
     * Lives as long as the wiredConnectionFlow graph stays on the back stack, not just this
     * fragment, so the camera model values it holds outlive this screen.
     */
    private val viewModel: WiredCameraNotConnectedViewModel by navGraphViewModels(R.id.wiredConnectionFlow)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs whenever a view is created, so edge-to-edge window setup is reapplied to the
        // activity each time this screen is shown again.
        WindowUtils.EdgeToEdgeHelper.prepare(requireActivity())
        WindowUtils.EdgeToEdgeHelper.applyTo(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView = ComposeView(requireContext()).apply {
        // Looked up once, outside the composition, so the back handler and both callbacks all act
        // on the same controller.
        val navController = findNavController()
        // Ties disposal of the composition to the fragment's view lifecycle, so it is torn down
        // with the view rather than kept while the fragment sits on the back stack.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            AppTheme {
                // Always enabled, so the system back press is fully taken over here and never
                // falls through to the default pop.
                BackHandler(enabled = true) { handleBackNavigation(this@WiredCameraNotConnectedFragment, navController) }
                WiredCameraNotConnectedScreen(
                    cameraModelName = args.cameraModelName,
                    onManualInput = {
                        // Manual input becomes the flow's start, so going back does not return here
                        val graph = navController.findDestination(R.id.wiredConnectionFlow) as NavGraph
                        graph.setStartDestination(R.id.manualInputScreen)
                        navController.navigate(
                            WiredCameraNotConnectedFragmentDirections.backToManualInput(
                                cameraModel = viewModel.cameraModel,
                                userExpectedCameraModelName = viewModel.userExpectedCameraModelName
                            )
                        )
                    },
                    onBack = { handleBackNavigation(this@WiredCameraNotConnectedFragment, navController) }
                )
            }
        }
    }
}
