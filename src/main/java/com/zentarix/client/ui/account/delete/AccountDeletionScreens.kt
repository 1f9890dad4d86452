/*
 * Compose screens for the three account deletion steps. All three are stateless: each receives its
 * state and callbacks from the caller and lays out text and buttons in the shared DeletionColumn.
 * The password step reads AccountDeletionViewModel.State, and the process step switches on
 * AccountDeletionProcessViewModel.UiState, so a new state in that sealed class needs a branch
 * here.
 */
package com.zentarix.client.ui.account.delete

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.extcam.cameraviewer.R

/**
 * First step: what deleting the account means, the support address to write to instead, and the
 * choice to keep the account or go on. A null address leaves the support line out.
 */
@Composable
fun SupportEmailSection(
    email: String?,
    onEmailClick: () -> Unit,
    onKeepAccount: () -> Unit,
    onProceedDelete: () -> Unit,
) {
    DeletionColumn {
        Text(stringResource(R.string.account_deletion_title), style = MaterialTheme.typography.h6)
        Text(stringResource(R.string.account_deletion_info))
        // The support prompt and the address are left out together when no address is known.
        if (email != null) {
            Text(stringResource(R.string.account_deletion_support))
            // The address is tinted with the primary colour and made clickable. What the click
            // does is up to onEmailClick.
            Text(
                email,
                color = MaterialTheme.colors.primary,
                modifier = Modifier.clickable(onClick = onEmailClick),
            )
        }
        Button(onClick = onKeepAccount, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.account_deletion_keep))
        }
        OutlinedButton(onClick = onProceedDelete, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.account_deletion_proceed))
        }
    }
}

/** Second step: the account's password confirms the deletion. */
@Composable
fun AccountDeletionContent(
    state: AccountDeletionViewModel.State,
    onPasswordChanged: (String) -> Unit,
    onDoneAction: () -> Unit,
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    DeletionColumn {
        Text(stringResource(R.string.account_deletion_confirm_title), style = MaterialTheme.typography.h6)
        // The login is substituted into the body string, so the user sees which account will be
        // deleted.
        Text(stringResource(R.string.account_deletion_confirm_body, state.login))
        // The field is masked and single-line, and it shows the error outline while
        // showEmptyPasswordError is set. Its keyboard Done action calls onDoneAction instead of
        // moving focus.
        OutlinedTextField(
            value = state.password,
            onValueChange = onPasswordChanged,
            label = { Text(stringResource(R.string.account_deletion_password)) },
            isError = state.showEmptyPasswordError,
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { onDoneAction() }),
            modifier = Modifier.fillMaxWidth(),
        )
        // This text explains the red outline, and both disappear together when typing clears the
        // flag.
        if (state.showEmptyPasswordError) {
            Text(stringResource(R.string.account_deletion_password_empty), color = MaterialTheme.colors.error)
        }
        Button(onClick = onConfirm, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.account_deletion_button))
        }
        OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) {
            Text(stringResource(android.R.string.cancel))
        }
    }
}

/** Last step: the deletion running, done, or failed with retry. */
@Composable
internal fun AccountDeletionProcessScreen(
    uiState: AccountDeletionProcessViewModel.UiState,
    onBackToHomeClick: () -> Unit,
    onRetryClick: () -> Unit,
    onCancelClick: () -> Unit,
) {
    DeletionColumn {
        when (uiState) {
            // While the deletion runs only cancel is offered; there is no back-home button until
            // it ends.
            AccountDeletionProcessViewModel.UiState.InProgress -> {
                // align is available because the content runs in ColumnScope. It centres the
                // spinner while the text stays aligned to the start.
                CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                Text(stringResource(R.string.account_deletion_in_progress))
                OutlinedButton(onClick = onCancelClick, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(android.R.string.cancel))
                }
            }
            AccountDeletionProcessViewModel.UiState.Deleted -> {
                Text(stringResource(R.string.account_deletion_done))
                Button(onClick = onBackToHomeClick, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.account_deletion_back_home))
                }
            }
            is AccountDeletionProcessViewModel.UiState.Failed -> {
                // The message depends on isWrongPassword, which the ViewModel sets for an
                // AuthError or a missing stored password.
                Text(
                    stringResource(
                        if (uiState.isWrongPassword) R.string.account_deletion_wrong_password
                        else R.string.account_deletion_failed
                    ),
                    color = MaterialTheme.colors.error,
                )
                // Retry reruns the deletion with the password already stored and does not return
                // to the password step.
                Button(onClick = onRetryClick, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.vEvents_errBtnRetry))
                }
                OutlinedButton(onClick = onBackToHomeClick, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(R.string.account_deletion_back_home))
                }
            }
        }
    }
}

/**
 * Shared layout of all three steps: it fills the screen, with 24 dp padding on every side and 16
 * dp between consecutive children.
 */
@Composable
private fun DeletionColumn(content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = content,
    )
}
