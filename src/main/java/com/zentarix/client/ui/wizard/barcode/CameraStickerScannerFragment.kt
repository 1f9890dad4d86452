/*
 * Shows a camera scanner for a device sticker inside the device connection wizard, and renders the
 * state held by CameraStickerScannerViewModel. A view flipper shows either the live scanner (child
 * 0) while the state is Scanning, or a Compose onboarding screen (child 1) while it is Onboarding.
 * The camera is started and stopped on those switches and on resume and pause. Scan results go
 * from the scanner view to the view model through the ScanCallback methods. One-shot events from
 * the view model then drive navigation and update the wizard view models shared across the flow.
 */
package com.zentarix.client.ui.wizard.barcode

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.MainThread
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels

import com.extcam.cameraviewer.R
import com.zentarix.client.common.ui.theme.AppTheme
import locator.ServiceLocator
import locator.get
import com.zentarix.client.model.cache.userdata.UserDataCache
import com.zentarix.client.ui.wizard.methods.wired.WiredConnectionViewModel
import com.zentarix.client.ui.wizard.onboarding.OnboardingScreen
import com.zentarix.client.utility.WindowUtils
import com.zentarix.sdk.network.service.v5.Api5Service

import databinding.CameraStickerScannerBinding
import scanformat.getScanFormatString
import com.zentarix.client.utility.kt.setVisible
import views.ViewUtils
import wizard.DeviceConnectionViewModel

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import org.koin.android.ext.android.getKoin

class CameraStickerScannerFragment : Fragment(), ZentarixScannerView.ScanCallback {
    /**
     * Set in onCreateView and cleared in onDestroyView, so reading binding outside that window
     * fails on the !! assertion.
     */
    private var _binding: CameraStickerScannerBinding? = null
    private val binding
        @MainThread
        get() = _binding!!

    /**
     * Scoped to the device_connection_wizard graph, so the other screens of the wizard share this
     * instance and see the scanned serial and name.
     */
    private val deviceViewModel: DeviceConnectionViewModel by navGraphViewModels(R.id.device_connection_wizard)
    private val wiredViewModel: WiredConnectionViewModel by navGraphViewModels(R.id.wiredConnectionFlow)
    /**
     * The factory gets this fragment as owner along with its arguments, and a ScannerClient built
     * from the fragment context the first time viewModel is read.
     */
    private val viewModel: CameraStickerScannerViewModel by viewModels {
        CameraStickerScannerViewModel.Factory(
            owner = this,
            args = arguments,
            userDataCache = getKoin().get<UserDataCache>(),
            scannerClient = ScannerClient(requireContext())
        )
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Events are collected on the fragment lifecycle rather than the view lifecycle, and
        // flowWithLifecycle only collects while the fragment is at least STARTED.
        val navController = findNavController()
        lifecycleScope.launch {
            viewModel.events.flowWithLifecycle(lifecycle).collect { event ->
                when (event) {
                    CameraStickerScannerViewModel.Event.NavigateToCameraPermission -> {
                        navController.navigate(ScannerDirections.toCameraPermission())
                    }
                    CameraStickerScannerViewModel.Event.NavigateToHelp -> {
                        navController.navigate(ScannerDirections.toHelp())
                    }
                    is CameraStickerScannerViewModel.Event.ScanSucceeded -> {
                        // The shared wizard view model records the serial and name first; the
                        // success screen gets the model, name and token as navigation arguments.
                        deviceViewModel.onStickerScanned(event.serial, event.name)
                        navController.navigate(ScannerDirections.toScanSucceeded(event.model, event.name, event.token))
                    }
                    is CameraStickerScannerViewModel.Event.ScanFailed -> {
                        navController.navigate(ScannerDirections.toScanFailed(event.message))
                    }
                    is CameraStickerScannerViewModel.Event.ScanComplete -> {
                        // The wired device name and the keyboard close apply only when a name is
                        // present. Navigation happens in both cases, first: the wired flow's graph is
                        // then on the back stack, and its view model the one the flow's screens share.
                        navController.navigate(ScannerDirections.toScanComplete())
                        event.wiredDeviceName?.let {
                            wiredViewModel.setDeviceName(it)
                            ViewUtils.closeKeyboard(requireActivity()) }
                    }
                    // Opens the system details page for this app, built with a "package" scheme
                    // URI holding the package name.
                    CameraStickerScannerViewModel.Event.OpenAppSettings -> {
                        startActivity(
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                data = Uri.fromParts("package", requireContext().packageName, null)
                            }
                        )
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = CameraStickerScannerBinding.inflate(inflater, container, false)

        // Ties disposal of the composition to the fragment's view lifecycle, so onboarding content
        // does not outlive the view.
        binding.composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // The camera runs only in the Scanning state; while the view is resumed, updateUi handles
        // the switches between states.
        if (viewModel.uiState.value is CameraStickerScannerUiState.Scanning) {
            binding.stateNormal.scannerView.startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        if (viewModel.uiState.value is CameraStickerScannerUiState.Scanning) {
            // Pauses the camera only if it could be running, which mirrors onResume.
            binding.stateNormal.scannerView.stopCamera()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        WindowUtils.EdgeToEdgeHelper.setLightStatusBars(requireActivity(), true)

        setupToolbar()
        setupCantFindSticker()
        viewModel.uiState
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach(::updateUi)
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    @MainThread
    private fun updateUi(state: CameraStickerScannerUiState) {
        val helpMenuItem: MenuItem =
            binding.toolbar.menu.findItem(R.id.action_scanner_help)
        when (state) {
            is CameraStickerScannerUiState.Onboarding -> {
                // Child 0 is the scanner, so the camera is stopped only when leaving it, not on
                // each repeated Onboarding emission.
                if (binding.flipper.displayedChild == 0) binding.stateNormal.scannerView.stopCamera()

                binding.flipper.displayedChild = 1

                // Content is set again on every Onboarding emission, so the step and permission
                // shown track the latest state.
                binding.composeView.setContent {
                    OnboardingContent(state)
                }

                helpMenuItem.isVisible = false
            }

            is CameraStickerScannerUiState.Scanning -> {
                // Starts the camera only when switching in from onboarding, so repeated Scanning
                // emissions such as isLoading changes leave it alone. If the first state arrives
                // while the flipper already shows child 0, it is onResume that starts the camera,
                // because onViewCreated runs before it.
                if (binding.flipper.displayedChild != 0) binding.stateNormal.scannerView.startCamera()

                binding.flipper.displayedChild = 0
                // Empty content drops the onboarding composition while the scanner is showing.
                binding.composeView.setContent {}

                helpMenuItem.isVisible = true
                binding.stateNormal.progressBar.setVisible(state.isLoading)

                // showScanError calls onErrorShown once the toast is shown, so the view model can
                // clear the error before the state is emitted again.
                state.error?.showScanError()
            }
        }
    }

    @Composable
    private fun OnboardingContent(state: CameraStickerScannerUiState.Onboarding) {
        AppTheme {
            OnboardingScreen(
                step = state.step,
                permission = state.permission,
                onPermissionChanged = { viewModel.onCameraPermissionChanged() },
                onStartScanningClick = viewModel::startScanningClicked,
                onGrantCameraAccessClick = viewModel::grantCameraAccessClicked
            )
        }
    }

    private fun setupCantFindSticker() {
        // The same format drives which codes the scanner accepts and the wording of the sticker
        // and title texts.
        binding.stateNormal.scannerView.format = viewModel.format
        binding.stateNormal.scannerView.callback = this

        binding.stateNormal.cantFindText.text = getScanFormatString(
            resources,
            R.string.scanner_cant_find_sticker,
            viewModel.format
        )

        binding.stateNormal.cantFindButton.setOnClickListener {
            viewModel.onCantFindStickerClicked()
        }
    }

    private fun setupToolbar() {
        binding.toolbar.apply {
            title = getScanFormatString(
                resources,
                R.string.wizard_sn_method_scan_barcode_title,
                viewModel.format,
            )

            // The toolbar's back arrow goes through the activity's normal back handling.
            setNavigationOnClickListener { requireActivity().onBackPressed() }

            // Returning true marks only the help item's click as consumed; other items fall
            // through.
            setOnMenuItemClickListener { menuItem ->
                if (menuItem.itemId == R.id.action_scanner_help) {
                    viewModel.onHelpClicked()
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun ScanError.showScanError() {
        // InvalidFormat maps to a fixed string resource, while Message carries its own text.
        val errorText = when(this) {
            ScanError.InvalidFormat -> getString(R.string.scan_to_add_invalid_data_format)
            is ScanError.Message -> value
        }
        Toast.makeText(
            requireContext(),
            errorText,
            Toast.LENGTH_LONG
        ).show()

        viewModel.onErrorShown()
    }

    /**
     * Provided to the scanner view through ScanCallback and read from the ServiceLocator for this
     * fragment; it throws if api5Service is null.
     */
    override val apiService: Api5Service
        get() = ServiceLocator.get(this).api5Service ?: throw IllegalArgumentException("Required value was null.")

    /**
     * Passes the raw result on unchanged; the view model decides whether it becomes a
     * ScanSucceeded, ScanFailed or ScanComplete event.
     */
    override fun onResult(result: ZentarixScannerView.ScanResult) {
        viewModel.onScanResult(result)
    }

    companion object
}
