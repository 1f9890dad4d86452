/*
 * Shows the "camera connected" step of a wired connection wizard as Compose content, backed by a
 * WiredCameraViewModel. That view model is built from navigation arguments and from the wizard
 * session held by ConnectionWizardViewModel, which is scoped to the wizard's navigation graph.
 * onCreate collects one-off view model events: failure and completion return to MainActivity, and
 * navigation events go to the NavController. onCreate also relays the "wifi_reconnection" fragment
 * result to the view model. onCreateView renders the view model's state flows and sends every user
 * action back to it.
 */
package com.zentarix.client.ui.wizard.methods.wired

import activityutils.awaitActivityReady
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.material.AlertDialog
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.navigation.navGraphViewModels
import com.extcam.cameraviewer.R
import com.zentarix.client.common.ui.components.ButtonSize
import com.zentarix.client.common.ui.components.PrimaryButton
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.ErrorReporter
import com.zentarix.client.ui.MainActivity
import com.zentarix.client.utility.WindowUtils
import wizard.ConnectionWizardViewModel
import deviceimages.deviceImageResource
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

class WiredCameraConnectedFragment : Fragment() {

    /**
     * The session comes from a view model scoped to the device_connection_wizard graph, so this
     * screen shares one session with the other wizard screens. The lookup needs that graph on the
     * back stack.
     */
    private val viewModel: WiredCameraViewModel by viewModels {
        val sharedViewModel: ConnectionWizardViewModel by navGraphViewModels(R.id.device_connection_wizard)
        val args: WiredCameraConnectedFragmentArgs by navArgs()
        WiredCameraViewModel.Factory(
            this,
            arguments,
            args.cameraId,
            args.cameraName,
            sharedViewModel.wizardSession
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val navController = findNavController()
        lifecycleScope.launch {
            awaitActivityReady(requireActivity())

            // flowWithLifecycle collects only while the fragment is at least STARTED and restarts
            // collection after it returns. Collection begins only once awaitActivityReady has
            // returned.
            viewModel.events
                .flowWithLifecycle(lifecycle)
                .collect { event ->
                    when (event) {
                        is WiredCameraViewModel.Event.Failure -> {
                            // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task
                            // is brought forward and the activities above it, including the
                            // wizard, are finished.
                            val intent = Intent(context, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                            // The two get() calls resolve the reporter's other dependencies from
                            // Koin. The event message is put into the tag and is also the reported
                            // text.
                            val errorReporter = ErrorReporter(
                                "WiredCameraConnectedFragment, ${event.message}",
                                get(),
                                get()
                            )
                            errorReporter.report(event.message)
                            errorReporter.show(requireContext())
                        }

                        WiredCameraViewModel.Event.Finished -> {
                            val intent = Intent(context, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)
                        }

                        is WiredCameraViewModel.Event.Navigate -> {
                            // WizardDirections maps the view model's destination to a navigation
                            // action, so the view model never touches the NavController.
                            val actions = WizardDirections.from(event.destination)
                            navController.navigate(actions)
                        }
                    }
                }
        }

        // On success the result must carry "wifi_ssid", and requireNotNull throws if it is absent.
        // On failure a missing "connection_lost" reads as false, and a missing
        // "fallback_wifi_ssid" is passed on as null.
        setFragmentResultListener("wifi_reconnection") { _, bundle ->
            if (bundle.getBoolean("success")) {
                viewModel.onWifiSelected(requireNotNull(bundle.getString("wifi_ssid")))
            } else {
                viewModel.onWifiFailed(
                    connectionLost = bundle.getBoolean("connection_lost"),
                    fallbackWifi = bundle.getString("fallback_wifi_ssid")
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        WindowUtils.EdgeToEdgeHelper.applyEdgeToEdge(requireActivity())
        WindowUtils.EdgeToEdgeHelper.applyInsets(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        // The composition is disposed when the fragment's view lifecycle is destroyed, not when
        // the view leaves the window, so it survives the fragment's own view detach/attach.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            AppTheme {
                val snackbarHostState = remember { SnackbarHostState() }
                // showSnackbar suspends until the snackbar is dismissed, so SSIDs emitted close
                // together are shown one after another. The effect restarts only if viewModel or
                // the host state changes.
                LaunchedEffect(viewModel, snackbarHostState) {
                    viewModel.reconnectedSsid.collect { ssid ->
                        snackbarHostState.showSnackbar(
                            getString(
                                R.string.wizard_wifi_reconnect_to_wifi_camera_connected_to,
                                ssid
                            )
                        )
                    }
                }
                val wifiSsid: String? by viewModel.wifiSsid.collectAsState()

                // The handler is always enabled, so system back never pops this screen by itself;
                // the view model decides what back does.
                BackHandler(true) {
                    viewModel.onBackClick()
                }
                WizardConnectedContent(
                    wifiSsid = wifiSsid,
                    image = painterResource(deviceImageResource(viewModel.deviceModel, 4)),
                    onRename = { viewModel.renameCamera(it) },
                    onSkip = { viewModel.onSkip() },
                    onRetry = { viewModel.onRetryClick() },
                    snackbarHostState = snackbarHostState
                )
                val isReconnecting by viewModel.isReconnecting.collectAsState()
                // The dialog stays up for as long as isReconnecting is true. Both the outside
                // dismiss and OK only notify the view model, and the dialog closes once the view
                // model clears the flag.
                if (isReconnecting) {
                    AlertDialog(
                        onDismissRequest = { viewModel.onDismissError() },
                        confirmButton = {
                            PrimaryButton(
                                onClick = { viewModel.onErrorBannerAction() },
                                size = ButtonSize.Small
                            ) {
                                Text(stringResource(android.R.string.ok))
                            }
                        },
                        title = { Text(stringResource(R.string.wizard_wifi_reconnect_error_title)) },
                        text = { Text(stringResource(R.string.wizard_wifi_reconnect_error_message)) }
                    )
                }
            }
        }
    }
}
