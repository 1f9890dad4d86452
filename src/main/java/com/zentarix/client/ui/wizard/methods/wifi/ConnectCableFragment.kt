/*
 * Hosts a Compose screen inside a fragment and sets the window to edge-to-edge once the view
 * exists. When the screen's next action fires, it moves the navigation graph to the following
 * step.
 */
package com.zentarix.client.ui.wizard.methods.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.utility.WindowUtils

class ConnectCableFragment : Fragment() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowUtils.EdgeToEdgeHelper.prepareWindow(requireActivity())
        WindowUtils.EdgeToEdgeHelper.applyWindow(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        val view = ComposeView(requireContext())
        // The controller is looked up once when the view is created, and the click lambda reuses
        // that same instance.
        val navController = findNavController()
        // The composition is disposed when the view tree's lifecycle is destroyed, so it ends with
        // the fragment's view rather than with the fragment itself.
        view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        view.setContent {
            AppTheme {
                ConnectCableScreen(
                    onNextClick = {
                        navController.navigate(ConnectCableFragmentDirections.toNextStep())
                    }
                )
            }
        }
        return view
    }
}
