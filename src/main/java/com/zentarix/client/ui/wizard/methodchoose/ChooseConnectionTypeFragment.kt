/*
 * Wizard screen, drawn with Compose inside a ComposeView, where the user picks serial-number or
 * QR-code setup. Both choices go through navigateWithConnectionType, which first sets a default
 * model on the wizard view model and then chooses a direction by type. The QR path prepares the QR
 * flow before navigating, while a wired type is passed on as a navigation argument. Both view
 * models are scoped to the device_connection_wizard graph, so other screens in that graph share
 * them.
 */
package com.zentarix.client.ui.wizard.methodchoose

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.navGraphViewModels
import app.wizard.flow.WizardContext
import com.extcam.cameraviewer.R
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.wizard.data.CameraConnectionType
import com.zentarix.client.ui.wizard.data.CameraModelInfo
import com.zentarix.client.ui.wizard.data.WiredCameraConnectionType
import com.zentarix.client.ui.wizard.data.WirelessCameraConnectionType
import com.zentarix.client.ui.wizard.methods.qr.prepareQrFlow
import com.zentarix.client.utility.WindowUtils
import org.koin.android.ext.android.get
import wizard.ConnectionWizardViewModel
import wizard.WizardSharedViewModel

internal class ChooseConnectionTypeFragment : Fragment() {

    private val viewModel by navGraphViewModels<ConnectionWizardViewModel>(R.id.device_connection_wizard)
    private val sharedViewModel by navGraphViewModels<WizardSharedViewModel>(R.id.device_connection_wizard)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowUtils.EdgeToEdgeHelper.applyEdgeToEdge(requireView())
        WindowUtils.EdgeToEdgeHelper.restoreEdgeToEdge(requireView())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): ComposeView {
        val root = ComposeView(requireContext())
        val navController = findNavController()

        // Ties disposal of the composition to the view's lifecycle, so it is rebuilt with each new
        // fragment view rather than living as long as the fragment.
        root.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        root.setContent {
            AppTheme {
                ConnectionTypeContent(
                    onSerialNumberSelected = {
                        navigateWithConnectionType(navController, WiredCameraConnectionType.SerialNumber)
                    },
                    onQrCodeSelected = {
                        navigateWithConnectionType(navController, WirelessCameraConnectionType.QrCode)
                    },
                )
            }
        }

        return root
    }

    private fun navigateWithConnectionType(navController: NavController, type: CameraConnectionType) {
        // Runs before either branch, so both paths leave DEFAULT_MODEL set on the graph-scoped
        // view model.
        viewModel.setModel(DEFAULT_MODEL)
        // The match is exhaustive without else: QrCode is matched by equality and every wired
        // object by type. A new connection subtype stops this expression from compiling.
        val destination = when (type) {
            WirelessCameraConnectionType.QrCode -> {
                // Both get() calls resolve from Koin; the inner one takes its type from
                // prepareQrFlow's first parameter.
                get<WizardContext>().prepareQrFlow(get(), sharedViewModel.selectedVendorId, null)
                ChooseConnectionTypeFragmentDirections.toQrCode()
            }
            is WiredCameraConnectionType -> ChooseConnectionTypeFragmentDirections.toWired(type)
        }

        navController.navigate(destination)
    }

    companion object {
        /**
         * The model has no vendor, so displayName is just "Camera"; the constructor defaults give
         * the HOME form factor and no 5 GHz Wi-Fi.
         */
        private val DEFAULT_MODEL = CameraModelInfo(
            vendorId = null,
            vendorName = "",
            modelId = null,
            modelAlias = "Camera",
            scanningLedColor = null,
        )
    }
}
