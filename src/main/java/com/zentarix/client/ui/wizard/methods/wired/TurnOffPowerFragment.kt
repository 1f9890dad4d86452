/*
 * Runs the turn-off-power step of the wired connection wizard. A Compose screen draws
 * TurnOffPowerViewModel state and passes clicks back to it, while a coroutine started in onCreate
 * collects the view model's events and turns each one into navigation, the feedback flow or a
 * browser intent. The view model is built from values held by three view models scoped to
 * navigation graphs, plus a ConnectionService from Koin. Events are handled only after the
 * activity reports ready and while the fragment lifecycle is at least STARTED.
 */
package com.zentarix.client.ui.wizard.methods.wired

import activity.awaitActivityReady
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.extcam.cameraviewer.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.FeedbackController
import com.zentarix.client.ui.wizard.methods.wired.TurnOffPowerViewModel.TurnOffPowerEvent
import com.zentarix.client.utility.UrlUtils
import com.zentarix.client.utility.WindowUtils
import config.AppVersionHolder
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.core.qualifier.named
import screen.TurnOffPowerScreenViewModel
import services.ConnectionService
import wizard.ConnectionWizardViewModel

class TurnOffPowerFragment : Fragment() {

    /**
     * Scoped to the wiredConnectionFlow graph, so its params, Wi-Fi network and serial number are
     * shared with the other screens of that flow for as long as the graph stays on the back stack.
     */
    private val wiredViewModel by navGraphViewModels<WiredViewModel>(R.id.wiredConnectionFlow)
    /**
     * The factory lambda runs only when this view model is first created, so the wizard and screen
     * graphs must be on the back stack at that moment for the delegates inside to resolve.
     */
    private val viewModel by viewModels<TurnOffPowerViewModel> {
        val wizardViewModel by navGraphViewModels<ConnectionWizardViewModel>(R.id.device_connection_wizard)
        val screenViewModel by navGraphViewModels<TurnOffPowerScreenViewModel>(R.id.turnOffPowerScreen)
        TurnOffPowerViewModel.Factory(
            wiredViewModel.wiredParams,
            wiredViewModel.wifiNetwork,
            wizardViewModel.connectionParams,
            screenViewModel.screenParams,
            get<ConnectionService>()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val navController = findNavController()
        // navController is captured before launching, so every event handler navigates with the
        // same controller.
        lifecycleScope.launch {
            requireActivity().awaitActivityReady()

            // flowWithLifecycle stops collection when the lifecycle drops below STARTED and
            // restarts it on return, so navigation is never attempted while the fragment is
            // stopped.
            viewModel.events.flowWithLifecycle(lifecycle).collect { event ->
                when (event) {
                    TurnOffPowerEvent.Finish -> {
                        navController.navigate(WiredNavDirections.actionFinish())
                    }

                    // Changing the graph's start destination makes returns to the root of
                    // wiredConnectionFlow land on manual input instead of the screen it started
                    // on.
                    TurnOffPowerEvent.ManualInput -> {
                        // Manual input becomes the start destination of the wired connection flow
                        (navController.findDestination(R.id.wiredConnectionFlow) as NavGraph)
                            .setStartDestination(R.id.manualInputScreen)

                        navController.navigate(
                            WiredNavDirections.actionManualInput(
                                wifiNetwork = wiredViewModel.wifiNetwork,
                                serialNumber = wiredViewModel.serialNumber,
                            )
                        )
                    }

                    TurnOffPowerEvent.Cancel -> {
                        navController.navigate(WiredNavDirections.actionCancel())
                    }

                    TurnOffPowerEvent.Feedback -> {
                        FeedbackController.start(requireContext())
                    }

                    TurnOffPowerEvent.Shop -> {
                        // The version is looked up under its named qualifier at click time and
                        // combined with the context to build the shop link.
                        val appVersion = get<AppVersionHolder<String>>(named("AppVersionHolder")).value
                        val shopUrl = UrlUtils.getShopUrl(requireContext(), appVersion)

                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(shopUrl)))
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls act on the hosting activity's window and repeat each time a new view is
        // created.
        WindowUtils.EdgeToEdgeHelper.enableEdgeToEdge(requireActivity())
        WindowUtils.EdgeToEdgeHelper.configureSystemBars(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView = ComposeView(requireContext()).apply {
        // Ties the composition to the fragment's view lifecycle, so it is disposed when the view
        // is destroyed, even though the fragment itself may live on in the back stack.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            AppTheme {
                // collectAsState recomposes the screen on each new state value emitted by the view
                // model.
                val state by viewModel.state.collectAsState()

                TurnOffPowerScreen(
                    state = state,
                    onNextClick = viewModel::onNextClicked,
                    onRetryClick = viewModel::onRetryClicked,
                    onOpenShopClick = viewModel::onOpenShopClicked,
                    onOpenInstructionsClick = viewModel::onOpenInstructionsClicked,
                    onRestartClick = viewModel::onRestartClicked,
                    onStartFeedbackClick = viewModel::onStartFeedbackClicked
                )
            }
        }
    }
}
