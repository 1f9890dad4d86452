/*
 * Shows the camera summary step of the connection wizard and sends the user into the wired or
 * wireless setup flow. Navigation arguments say which connection types apply. The fragment checks
 * that at least one is present, builds a CameraModelSummary from the shared wizard ViewModel and
 * the wired details, and renders Compose content offering one or two choices. Clicking a choice
 * calls navigateWired or navigateWireless, which adjust or prepare the target flow before
 * navigating to it.
 */
package com.zentarix.client.ui.wizard.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.wizard.flow.WizardContext
import com.extcam.cameraviewer.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import com.zentarix.client.ui.wizard.methods.qr.prepareQrFlow
import com.zentarix.client.utility.WindowUtils
import org.koin.android.ext.android.get
import wizard.ConnectionWizardViewModel

class CameraModelSummaryFragment : Fragment() {

    private val navArgs: CameraModelSummaryArgs by navArgs()

    /**
     * Resolved on first use, in onCreateView through the ViewModel, because findNavController
     * needs the fragment to be hosted by a NavHost; getBackStackEntry throws if the wizard graph
     * is not on the back stack.
     */
    private val backStackEntry: NavBackStackEntry by lazy {
        findNavController().getBackStackEntry(R.id.device_connection_wizard)
    }

    // Shared with the other screens of the device connection wizard graph
    private val viewModel: ConnectionWizardViewModel by createViewModelLazy(
        ConnectionWizardViewModel::class,
        { backStackEntry.viewModelStore },
        { backStackEntry.defaultViewModelCreationExtras },
        { backStackEntry.defaultViewModelProviderFactory },
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, so the edge-to-edge window setup is reapplied each time the
        // view is recreated.
        WindowUtils.enableEdgeToEdge(requireActivity())
        WindowUtils.applyWindowInsets(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): ComposeView {
        val view = ComposeView(requireContext())
        // Read once here; the click lambdas below capture these values instead of rereading
        // navArgs.
        val wirelessConnectionType = navArgs.wirelessConnectionType
        val wiredConnectionType = navArgs.wiredConnectionType
        val wiredCameraModel = navArgs.wiredCameraModel

        // Throws IllegalStateException when both types are null, since the screen would then offer
        // no way forward.
        check(wirelessConnectionType != null || wiredConnectionType != null) {
            "At least one of the camera connection types must be provided"
        }

        // Details exist only when both type and model are known; a wired type with a null model
        // gives null details, yet the wired choice still navigates, passing the null model.
        val wiredConnectionDetails = if (wiredConnectionType != null && wiredCameraModel != null) {
            WiredConnectionDetails(wiredConnectionType, wiredCameraModel)
        } else {
            null
        }

        val summary = CameraModelSummary(
            cameraModel = viewModel.cameraInfo().displayName,
            wiredConnectionDetails = wiredConnectionDetails,
        )

        val navController = findNavController()

        // Ties the composition to the fragment's view lifecycle, so it is disposed when the view
        // is destroyed even while the fragment stays on the back stack.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        view.setContent {
            AppTheme {
                when {
                    // Both types present shows two choices; otherwise the check above leaves
                    // exactly one non-null type, and the single-button screen routes to it.
                    wirelessConnectionType != null && wiredConnectionType != null ->
                        SummaryContent(
                            connectionInfo = summary,
                            onWirelessConnectionClicked = {
                                navigateWireless(
                                    navController = navController,
                                    type = wirelessConnectionType,
                                )
                            },
                            onWiredConnectionClicked = {
                                navigateWired(
                                    navController = navController,
                                    type = wiredConnectionType,
                                    wiredCameraModel = wiredCameraModel,
                                )
                            },
                        )

                    else -> SummaryContentConnection(connectionInfo = summary,
                        onConnectionClicked = {
                            when {
                                wirelessConnectionType != null -> navigateWireless(
                                    navController = navController,
                                    type = wirelessConnectionType,
                                )

                                wiredConnectionType != null -> navigateWired(
                                    navController = navController,
                                    type = wiredConnectionType,
                                    wiredCameraModel = wiredCameraModel,
                                )
                            }
                        })
                }
            }
        }

        return view
    }

    private fun navigateWired(
        navController: NavController,
        type: WiredCameraConnectionType,
        wiredCameraModel: String?,
    ) {
        // The cast assumes this destination is a nested graph. Its start destination is changed in
        // place, so this must happen before navigate for the flow to open on the chosen screen.
        val wiredFlow = navController.findDestination(R.id.wiredConnectionFlow) as NavGraph
        // Without a known camera model the wired flow starts with manual input
        if (wiredCameraModel == null) {
            wiredFlow.setStartDestination(R.id.manualInputScreen)
        } else {
            wiredFlow.setStartDestination(R.id.turnOffPowerScreen)
        }
        // The model may be null here; the serial number comes from the shared wizard ViewModel.
        navController.navigate(CameraModelSummaryDirections.toWiredFlow(type, wiredCameraModel, viewModel.serialNumber))
    }

    private fun navigateWireless(
        navController: NavController,
        type: WirelessCameraConnectionType,
    ) {
        when (type) {
            WirelessCameraConnectionType.QrCode -> {
                // The shared WizardContext is prepared with the camera's vendor and model ids from
                // the ViewModel before the wireless flow is entered.
                get<WizardContext>().prepareQrFlow(get(), viewModel.cameraInfo().vendorId, viewModel.cameraInfo().modelId)
                navController.navigate(CameraModelSummaryDirections.toWirelessFlow())
            }
            else -> Unit
        }
    }
}
