/*
 * Hosts the vendor-selection step of a device connection wizard. It shows a Compose screen backed
 * by VendorsViewModel and turns that view model's events into navigation actions or an external
 * view intent. When a vendor is chosen, its id is written into a view model scoped to the wizard
 * graph before the fragment moves to the form. Edge-to-edge window insets are applied once the
 * view exists.
 */
package com.zentarix.client.ui.wizard.vendors

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.zentarix.client.utility.WindowUtils
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import wizard.WizardSharedViewModel

class VendorsFragment : Fragment() {
    // Scoped to the device connection wizard navigation graph
    private val sharedViewModel: WizardSharedViewModel by navGraphViewModels(R.id.device_connection_wizard)
    private val viewModel: VendorsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val navController = findNavController()

        // Launched in onCreate, so only one collector exists per fragment instance, not one per
        // view. flowWithLifecycle cancels collection below STARTED and restarts it on re-entry, so
        // navigation never runs while the fragment is stopped.
        lifecycleScope.launch {
            viewModel.events
                .filterIsInstance<VendorsEvent>()
                .flowWithLifecycle(lifecycle)
                .collect { event ->
                    when (event) {
                        is VendorsEvent.VendorSelected -> {
                            // The id goes into the graph-scoped shared state before navigating, so
                            // it is already there when the form destination opens.
                            sharedViewModel.onVendorSelected(event.vendorId)
                            navController.navigate(
                                VendorsDirections.toForm(event.deviceType, event.name)
                            )
                        }
                        VendorsEvent.Next -> {
                            navController.navigate(VendorsDirections.toNext())
                        }
                        VendorsEvent.Close -> {
                            // Close navigates forward to the manual destination instead of popping
                            // the back stack.
                            navController.navigate(VendorsDirections.toManual())
                        }
                        is VendorsEvent.OpenUrl -> {
                            startActivity(Intent(Intent.ACTION_VIEW, event.uri))
                        }
                    }
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowUtils.EdgeToEdgeHelper.setupEdgeToEdge(requireActivity())
        WindowUtils.EdgeToEdgeHelper.applyWindowInsets(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // The composition follows the fragment's view lifecycle rather than the fragment's
            // own, so it is disposed and rebuilt along with the view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    VendorsScreen(viewModel = viewModel)
                }
            }
        }
    }
}
