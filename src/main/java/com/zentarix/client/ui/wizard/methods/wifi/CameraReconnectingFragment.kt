/*
 * Shows the Wi-Fi reconnecting step as a Compose screen, backed by a ViewModel built from this
 * fragment's arguments and from shared state held by a ViewModel scoped to the
 * wifiReconnectionFlow graph. Once the activity is ready, one-off events from the ViewModel are
 * collected while the fragment is at least started. Navigate events become NavController
 * navigation and Failure events go to ReconnectionFailureHandler. The view collects uiState into
 * Compose and sends retry and cancel taps back to the ViewModel.
 */
package com.zentarix.client.ui.wizard.methods.wifi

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
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import com.extcam.cameraviewer.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.wizard.utils.ReconnectionFailureHandler
import com.zentarix.client.utility.WindowUtils
import kotlinx.coroutines.launch
import util.awaitActivityReady

class CameraReconnectingFragment : Fragment() {

    /**
     * The factoryProducer lambda runs only on the first access of viewModel, so the graph-scoped
     * lookup happens then, and this fragment must be inside the wifiReconnectionFlow graph at that
     * moment. Every fragment in that graph gets the same WifiReconnectionViewModel, so its
     * sharedState is what links the steps.
     */
    private val viewModel: CameraStickerScannerUiState by viewModels(
        factoryProducer = {
            // Shared ViewModel scoped to the wifiReconnectionFlow navigation graph
            val sharedViewModel: WifiReconnectionViewModel by navGraphViewModels(R.id.wifiReconnectionFlow)
            CameraStickerScannerUiState.Factory(
                owner = this,
                args = arguments,
                sharedState = sharedViewModel.sharedState()
            )
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The NavController is captured once here, and the collector below reuses it.
        val navController = findNavController()
        lifecycleScope.launch {
            // Events are not collected until awaitActivityReady returns.
            awaitActivityReady(requireActivity())
            // flowWithLifecycle uses STARTED by default. Collection is cancelled when the fragment
            // drops below STARTED and restarts when it returns, so navigation is not attempted
            // while the fragment is stopped.
            viewModel.events()
                .flowWithLifecycle(lifecycle)
                .collect { event ->
                    when (event) {
                        is CameraStickerScannerUiState.Event.Navigate -> navController.navigate(
                            NavigationTarget.create(directionId = event.destinationId, args = event.args)
                        )

                        is CameraStickerScannerUiState.Event.Failure -> ReconnectionFailureHandler.show(
                            fragment = this@CameraReconnectingFragment,
                            navController = navController,
                            reason = event.reason
                        )
                    }
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Edge-to-edge and system bar styling are applied again each time the view is recreated.
        WindowUtils.EdgeToEdgeHelper.enableEdgeToEdge(requireActivity())
        WindowUtils.EdgeToEdgeHelper.configureSystemBars(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // The composition is disposed with the fragment's view lifecycle rather than the
        // fragment's own, so it is rebuilt along with the view.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            AppTheme {
                // Each new uiState value recomposes ReconnectScreenContent.
                val state by viewModel.uiState().collectAsState()
                ReconnectScreenContent(
                    state = state,
                    onRetry = { viewModel.retry() },
                    onCancel = { viewModel.cancel() }
                )
            }
        }
    }
}
