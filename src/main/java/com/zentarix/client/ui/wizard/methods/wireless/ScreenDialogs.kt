/*
 * Describes an overlay loader and an error dialog as plain data that a screen can hold in its
 * state. Each has its own composable that draws it while the value is present.
 */
package com.zentarix.client.ui.wizard.methods.wireless

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.AlertDialog
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/** A wait drawn over a screen, with what is being waited for. */
data class ScreenLoader(@StringRes val message: Int)

/** A dialog over a screen; [onDismiss] is its one button and its dismissal. */
data class ErrorDialog(@StringRes val title: Int, @StringRes val message: Int, val onDismiss: () -> Unit)

@Composable
fun ShowScreenLoader(loader: ScreenLoader) {
    /**
     * Fills the whole screen with black at 40% opacity and centers the spinner and the white
     * message both ways.
     */
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Text(text = stringResource(loader.message), color = Color.White)
    }
}

@Composable
fun ShowErrorDialog(dialog: ErrorDialog) {
    // The dialog shows for as long as this is composed. onDismiss, reached from OK, back or a tap
    // outside, must drop the ErrorDialog from state or the dialog stays.
    AlertDialog(
        onDismissRequest = dialog.onDismiss,
        title = { Text(stringResource(dialog.title)) },
        text = { Text(stringResource(dialog.message)) },
        confirmButton = { TextButton(onClick = dialog.onDismiss) { Text(stringResource(android.R.string.ok)) } },
    )
}
