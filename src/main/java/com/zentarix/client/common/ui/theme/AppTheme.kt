package com.zentarix.client.common.ui.theme

import androidx.compose.runtime.Composable
import theme.ThemedContent

/** The app's Compose theme as the screens name it: theme.ThemedContent. */
@Composable
fun AppTheme(content: @Composable () -> Unit) = ThemedContent(content)
