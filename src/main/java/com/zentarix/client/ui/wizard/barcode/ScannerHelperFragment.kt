/*
 * Hosts the Compose scanner help screen inside a fragment and passes it the scan format taken from
 * the navigation arguments. onCreateView builds the ComposeView, and onViewCreated then switches
 * the host activity to edge-to-edge and updates its system bars.
 */
package com.zentarix.client.ui.wizard.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs

import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.utility.WindowUtils

class ScannerHelperFragment : Fragment() {

    /**
     * Despite its name, this holds the navigation arguments; only scanFormat is read from them.
     */
    private val viewModel by navArgs<ScannerHelperFragmentArgs>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        WindowUtils.EdgeToEdgeHelper.enableEdgeToEdge(requireActivity())
        WindowUtils.EdgeToEdgeHelper.updateSystemBars(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView = ComposeView(requireContext()).apply {
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            AppTheme {
                ScannerHelperScreen(viewModel.scanFormat)
            }
        }
    }
}
