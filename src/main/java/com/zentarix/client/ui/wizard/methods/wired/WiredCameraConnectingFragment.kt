/*
 * Shows a Compose status screen while a wired camera connects, and turns events from its view
 * model into navigation. The screen's own view model is built from the result held by the
 * turn-off-power screen's view model and the device info held by the wizard's view model. Those
 * graph-scoped view models must therefore be on the back stack when it is first used. Events are
 * collected from onCreate once the activity is ready, and each one maps to a single navigation
 * action. The composed view shows the status text and sends retry taps back to the view model.
 */
package com.zentarix.client.ui.wizard.methods.wired

import activity.awaitActivityReady
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.extcam.cameraviewer.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.utility.WindowUtils
import devicewizard.DeviceConnectionWizardViewModel
import kotlinx.coroutines.launch
import status.statusTextRes
import turnoff.TurnOffPowerViewModel

class WiredCameraConnectingFragment : Fragment() {

    /**
     * Shared with the other screens of the wired flow; here it is read only to pass the device
     * model and connection info on to manual input.
     */
    private val wiredViewModel: WiredConnectionViewModel by navGraphViewModels(R.id.wiredConnectionFlow)
    private val deviceViewModel: DeviceConnectionWizardViewModel by navGraphViewModels(R.id.device_connection_wizard)
    private val turnOffViewModel: TurnOffPowerViewModel by navGraphViewModels(R.id.turnOffPowerScreen)
    /**
     * Created lazily on first access, from the event collector or the composition, and the factory
     * reads both graph-scoped view models at that moment.
     */
    private val viewModel: WiredCameraConnectingViewModel by viewModels(factoryProducer = {
        WiredCameraConnectingViewModel.Factory(turnOffViewModel.result(), deviceViewModel.deviceInfo())
    })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navController = findNavController()
        lifecycleScope.launch {
            awaitActivityReady(requireActivity())
            // flowWithLifecycle pauses collection below STARTED and resumes it above, so
            // navigation is only triggered while the fragment is at least started.
            viewModel.events.flowWithLifecycle(lifecycle).collect { event ->
                when (event) {
                    WiredCameraConnectingViewModel.Event.ManualInput -> {
                        // Going back from here should land on manual input, not on this screen
                        val graph = navController.findDestination(R.id.wiredConnectionFlow) as NavGraph
                        graph.setStartDestination(R.id.manualInputScreen)
                        navController.navigate(
                            WiredCameraConnectingFragmentDirections.toManualInput(
                                wiredViewModel.deviceModel(), wiredViewModel.connectionInfo()
                            )
                        )
                    }
                    is WiredCameraConnectingViewModel.Event.Connect -> {
                        navController.navigate(
                            WiredCameraConnectingFragmentDirections.toConnect(
                                event.first, event.second
                            )
                        )
                    }
                    is WiredCameraConnectingViewModel.Event.Result -> {
                        navController.navigate(
                            WiredCameraConnectingFragmentDirections.toResult(
                                event.value
                            )
                        )
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both calls act on the host activity's window, so they run again each time this
        // fragment's view is recreated.
        WindowUtils.EdgeToEdgeHelper.setupEdgeToEdge(requireActivity())
        WindowUtils.EdgeToEdgeHelper.applyWindowInsets(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // Ties the composition to the fragment's view rather than the fragment, so a recreated
            // view gets a fresh composition while the view model survives.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    WiredConnectingContent(
                        text = stringResource(statusTextRes(viewModel.statusFlow, 0)),
                        onRetry = viewModel::retry,
                    )
                }
            }
        }
    }
}
