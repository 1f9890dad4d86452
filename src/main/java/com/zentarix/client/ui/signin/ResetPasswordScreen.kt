/*
 * Draws the reset-password screen from a ResetPasswordState and sends every user action back
 * through callbacks, so it holds no state of its own. ResetPasswordForm disables input while the
 * phase is Loading and shows a spinner in that phase. It shows a confirmation text once the phase
 * is Sent, and it draws nothing for the Error phase. ResetPasswordErrorDialog shows an address and
 * a message in a separate alert with a single confirm action. Setup only sets the colour of the
 * system bar icons and must run inside the screen's composition to reach its window.
 */
package com.zentarix.client.ui.signin

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import com.extcam.cameraviewer.R

object ResetPasswordScreen {

    /**
     * The screen draws behind the system bars; their icons are made dark on a light theme.
     */
    @Composable
    fun Setup() {
        // The hosting view gives access to the activity window. In a layout preview the view is in
        // edit mode, so the window step is skipped.
        val view = LocalView.current
        val lightBars = !isSystemInDarkTheme()
        if (!view.isInEditMode) {
            // SideEffect runs after each successful composition, so the bar icons follow a theme
            // switch on the next recomposition.
            SideEffect {
                val window = (view.context as Activity).window
                // A light bar appearance means dark icons, which stay readable over a light
                // theme's background.
                WindowCompat.getInsetsController(window, view).apply {
                    isAppearanceLightStatusBars = lightBars
                    isAppearanceLightNavigationBars = lightBars
                }
            }
        }
    }
}

@Composable
fun ResetPasswordForm(
    state: ResetPasswordState,
    onEmailFieldChanged: (String) -> Unit,
    onRequestResetClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    // Loading is an object, so an equality check picks out the one running phase. While it holds,
    // the field and the button are disabled, so the address can't change in the middle of a
    // request.
    val loading = state.phase == ResetPasswordPhase.Loading
    Column(modifier = Modifier.fillMaxSize().systemBarsPadding()) {
        TopAppBar(
            title = { Text(stringResource(R.string.vResetPassword_txtTitle)) },
            navigationIcon = {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.Filled.ArrowBack, contentDescription = null)
                }
            },
        )
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The field shows only what state.email holds. A keystroke therefore appears only
            // after the caller has stored it through onEmailFieldChanged.
            OutlinedTextField(
                value = state.email,
                onValueChange = onEmailFieldChanged,
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                enabled = !loading,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            )
            Spacer(Modifier.height(16.dp))
            // The request button is enabled only while the field holds at least one character.
            Button(
                onClick = onRequestResetClick,
                enabled = state.email.isNotEmpty() && !loading,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The button reuses the screen title string as its label.
                Text(stringResource(R.string.vResetPassword_txtTitle))
            }
            Spacer(Modifier.height(16.dp))
            // The spinner sits below the button and appears in the Loading phase only.
            if (loading) {
                CircularProgressIndicator()
            }
            // The sent message is a format string filled with the current address. It stays on
            // screen until the phase changes again.
            if (state.phase == ResetPasswordPhase.Sent) {
                Text(String.format(stringResource(R.string.vResetPassword_txtPasswordWasSent), state.email))
            }
        }
    }
}

@Composable
fun ResetPasswordErrorDialog(
    email: String,
    message: String,
    onConfirm: () -> Unit,
) {
    // Tapping outside the dialog or pressing back also calls onConfirm, so every way of closing
    // the dialog goes through the same callback.
    AlertDialog(
        onDismissRequest = onConfirm,
        title = { Text(email) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = onConfirm) { Text(stringResource(R.string.vError_btnOk)) }
        },
    )
}
