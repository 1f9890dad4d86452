/*
 * Shows the account-deletion progress screen as Compose content inside a fragment and hands taps
 * and back presses to the view model. The fragment also reacts to the view model's one-off events.
 * They are collected from onCreate only after the host activity is ready, and only while the
 * lifecycle is at least STARTED. A logout event runs the logout scenario and closes the activity,
 * and a home event navigates through the nav graph.
 */
package com.zentarix.client.ui.account.delete

import activity.awaitActivityReady
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.utility.WindowUtils
import com.zentarix.feature.abstraction.LoginScenarioHandler
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

internal class AccountDeletionProcessFragment : Fragment() {

    /**
     * The factory gets its two dependencies from Koin.
     */
    private val viewModel: AccountDeletionProcessViewModel by viewModels {
        AccountDeletionProcessViewModel.Factory(
            get(),
            get(),
        )
    }

    private val loginScenarioHandler: LoginScenarioHandler by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The controller is looked up once, before the coroutine starts, and reused for every
        // later navigation event.
        val navController = findNavController()
        lifecycleScope.launch {
            // No events are collected until this suspending call returns.
            requireActivity().awaitActivityReady()
            viewModel
                .events
                .flowWithLifecycle(lifecycle)
                .collect { event ->
                    when (event) {
                        AccountDeletionProcessViewModel.Event.Logout -> {
                            loginScenarioHandler
                                .runLogoutScenario(null, null, "deleteUser", requireContext())
                            // The whole host activity closes after logout instead of navigating
                            // within it.
                            requireActivity().finish()
                        }

                        AccountDeletionProcessViewModel.Event.NavigateToHome -> {
                            navController.navigate(AccountDeletionProcessDirections.toHome())
                        }
                    }
                }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set-up runs before adjustment each time a new view is created.
        WindowUtils.EdgeToEdgeHelper.setUpActivityWindow(requireActivity())
        WindowUtils.EdgeToEdgeHelper.adjustActivityWindow(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // The composition is torn down together with the fragment's view, so a recreated view
            // builds fresh content.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AppTheme {
                    val uiState by viewModel.uiState.collectAsState()
                    // This replaces the default back behaviour, so the view model decides what
                    // back does.
                    BackHandler { viewModel.backPressed() }
                    AccountDeletionProcessScreen(
                        uiState = uiState,
                        onBackToHomeClick = { viewModel.backToHomeClicked() },
                        onRetryClick = { viewModel.retryClicked() },
                        onCancelClick = { viewModel.cancelClicked() },
                    )
                }
            }
        }
    }
}
