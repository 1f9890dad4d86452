/*
 * Shows a Compose account-deletion screen backed by AccountDeletionViewModel, which gets its
 * dependencies from Koin. The screen sends text input, keyboard actions, button clicks and system
 * back presses to the view model. It reads back a state flow for rendering, a stream of
 * focus-clear signals and one-off events. Success and Cancelled events become navigation actions
 * on this fragment's NavController.
 */
package com.zentarix.client.ui.account.delete

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.utility.WindowUtils
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import activity.awaitActivityReady

class AccountDeletionConfirmationFragment : Fragment() {

    /**
     * The view model is created lazily on first access, and each get() call resolves its
     * constructor argument from Koin by type.
     */
    private val viewModel by viewModels<AccountDeletionViewModel> {
        AccountDeletionViewModel.Factory(
            userDataCache = get(),
            accountRepository = get(),
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The NavController is looked up once here and captured for the coroutine, which first
        // awaits awaitActivityReady before it subscribes to events.
        findNavController().let { navController ->
            lifecycleScope.launch {
                awaitActivityReady(requireActivity())
                // subscribe navigation events
                viewModel.events
                    .flowWithLifecycle(lifecycle)
                    .collect { event ->
                        when (event) {
                            AccountDeletionViewModel.Event.Success -> navController.navigate(
                                AccountDeletionFragmentDirections.actionSuccess()
                            )

                            AccountDeletionViewModel.Event.Cancelled -> navController.navigate(
                                AccountDeletionFragmentDirections.actionCancel()
                            )
                        }
                    }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        WindowUtils.EdgeToEdgeHelper.enable(requireActivity())
        WindowUtils.EdgeToEdgeHelper.disable(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return ComposeView(requireContext()).apply {
            // Disposal is tied to the view tree's lifecycle, so the composition ends with the
            // fragment's view rather than on window detach.
            setViewCompositionStrategy(
                ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
            )
            setContent {
                AppTheme {
                    // Each new state value triggers recomposition of the content below.
                    val viewState by viewModel.state.collectAsState()
                    val focusMgr = LocalFocusManager.current
                    // Keyed on viewModel, this collector runs for the whole composition, and every
                    // emission clears the current focus.
                    LaunchedEffect(viewModel) {
                        viewModel.focusClearEvents.collect { focusMgr.clearFocus() }
                    }
                    // System back never pops the back stack directly; backPressed on the view
                    // model decides what happens.
                    BackHandler(
                        enabled = true,
                        onBack = viewModel::backPressed,
                    )

                    AccountDeletionContent(
                        state = viewState,
                        onPasswordChanged = viewModel::passwordChanged,
                        onDoneAction = viewModel::doneKeyboardActionClicked,
                        onConfirm = viewModel::confirmClicked,
                        onCancel = viewModel::cancelClicked
                    )
                }
            }
        }
    }
}
