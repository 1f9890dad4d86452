/*
 * Wraps the Material Button at a fixed height taken from ButtonSize, Regular by default. The
 * caller's modifier comes first in the chain, and the height is added after it.
 */
package com.zentarix.client.common.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.material.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Heights of the app's buttons. */
enum class ButtonSize(val height: Dp) {
    Small(36.dp),
    Regular(48.dp),
}

/** The app's main action button. */
@Composable
fun PrimaryButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: ButtonSize = ButtonSize.Regular,
    content: @Composable RowScope.() -> Unit,
) = Button(onClick = onClick, modifier = modifier.height(size.height), content = content)
