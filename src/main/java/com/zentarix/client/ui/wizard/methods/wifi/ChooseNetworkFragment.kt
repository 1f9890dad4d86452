/*
 * Lets the user pick a Wi-Fi network from a scanned list, then moves on to the
 * password-confirmation step for that network. A view model scoped to this fragment gets its
 * scanner and connector from a view model shared by the reconnection nav graph. The Compose UI
 * reads list, loader and error state from it and passes refresh, selection and safe-connection
 * requests back. Navigation requests return as events collected in onCreate.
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
import com.zentarix.client.ui.wizard.methods.wireless.ShowErrorDialog
import com.zentarix.client.ui.wizard.methods.wireless.ShowScreenLoader
import com.zentarix.client.utility.WindowUtils
import kotlinx.coroutines.launch
import permissions.isPermissionNeverAskAgain

class ChooseNetworkFragment : Fragment() {

    // The factory takes its dependencies from the view model shared across the Wi-Fi reconnection flow
    private val wifiViewModel: WifiViewModel by viewModels {
        // Scoped to the reconnection nav graph, so every fragment in that flow gets the same
        // instance, with the same scanner and connector.
        val connectionViewModel: ConnectionViewModel by navGraphViewModels(R.id.wifiReconnectionFlow)
        WifiViewModel.Factory(connectionViewModel.networkScanner, connectionViewModel.networkConnector)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navController = findNavController()
        // Collection starts in onCreate, once per fragment instance, so recreating the view does
        // not add a second collector. flowWithLifecycle pauses it while the fragment is below
        // STARTED.
        lifecycleScope.launch {
            requireActivity().isPermissionNeverAskAgain()
            wifiViewModel.navigationEvents.flowWithLifecycle(lifecycle).collect { event ->
                if (event is WifiViewModel.NavEvent.Navigate) {
                    // The SSID, open flag and known flag travel to the password step as navigation
                    // arguments.
                    val direction = ChooseNetworkFragmentDirections.actionConfirmNetworkPassword(
                        ssid = event.ssid,
                        opened = event.opened,
                        known = event.known
                    )
                    navController.navigate(direction)
                }
            }
        }
    }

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
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    // The list recomposes each time the view model emits a new network list.
                    val networkListState by wifiViewModel.networkListState.collectAsState()
                    NetworkListScreen(
                        networkList = networkListState,
                        onRefresh = { wifiViewModel.refreshNetworks() },
                        onNetworkClick = { ssid, isOpen -> wifiViewModel.selectNetwork(ssid, isOpen) },
                        onNeedSafeConnection = { wifiViewModel.needSafeConnection() }
                    )
                    // A null value shows no loader; a non-null one is handed to the loader
                    // composable unchanged.
                    wifiViewModel.loader.collectAsState().value?.let {
                        ShowScreenLoader(it)
                    }
                    // The error dialog appears only while the error state holds a non-null value.
                    wifiViewModel.errorDialog.collectAsState().value?.let {
                        ShowErrorDialog(it)
                    }
                }
            }
        }
    }
}
