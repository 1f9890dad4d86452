/*
 * Runs the reset-password screen: Compose renders a form from the view model's state and, while
 * the phase is an error, a dialog over it, with user actions routed to view model methods. A
 * separate coroutine collects one-shot view model events and finishes the activity on Finish.
 */
package com.zentarix.client.ui.signin

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.view.WindowCompat
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.zentarix.client.common.ui.theme.AppTheme
import com.zentarix.client.ui.BaseActivity
import com.zentarix.client.utility.WindowUtils
import kotlinx.coroutines.launch

class ResetPasswordActivity : BaseActivity() {

  companion object

  private val viewModel: ResetPasswordViewModel by viewModels()

  override fun isTitleBarVisible(): Boolean = false

  override fun isToolbarEnabled(): Boolean = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // flowWithLifecycle collects only while the lifecycle is at least STARTED, so Finish is not
    // acted on while the activity is stopped.
    lifecycleScope.launch {
      viewModel.events.flowWithLifecycle(lifecycle).collect { event ->
        when (event) {
          ResetPasswordViewModel.ResetPasswordEvent.Finish -> finish()
        }
      }
    }

    // Content draws under the system bars; the bars themselves are configured after content is
    // set.
    WindowCompat.setDecorFitsSystemWindows(window, false)

    setContent {
      AppTheme {
        ResetPasswordScreen.Setup()

        val state by viewModel.state.collectAsState()

        ResetPasswordForm(
          state = state,
          onEmailFieldChanged = viewModel::emailChanged,
          onRequestResetClick = viewModel::requestNewPasswordClicked,
          onBackClick = viewModel::backToLoginClicked,
        )

        // Copied to a local so the Error check smart-casts it for reading message.
        val phase = state.phase
        if (phase is ResetPasswordPhase.Error) {
          ResetPasswordErrorDialog(
            email = state.email,
            message = phase.message,
            onConfirm = viewModel::errorDialogConfirmButtonClicked,
          )
        }
      }
    }

    WindowUtils.EdgeToEdgeHelper.setUpStatusBar(this)
    WindowUtils.EdgeToEdgeHelper.setUpNavigationBar(this)
  }

}
