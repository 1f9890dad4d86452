/*
 * Builds its palette from five theme colours and isLightTheme only. Other colours such as surface
 * and error keep the base palette's, whereas the library reads those from the theme too.
 */
package com.google.android.material.composethemeadapter

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Stand-in for MDC-Android Compose Theme Adapter's MdcTheme (not served by the registry): a
 * MaterialTheme whose colors are read from the context's Android theme (primary, accent,
 * window background, primary text). Typography and shapes stay MaterialTheme's defaults.
 */
@Composable
fun MdcTheme(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val a = context.obtainStyledAttributes(
        intArrayOf(android.R.attr.colorPrimary, android.R.attr.colorPrimaryDark, android.R.attr.colorAccent,
            android.R.attr.colorBackground, android.R.attr.textColorPrimary, android.R.attr.isLightTheme)
    )
    val base = if (a.getBoolean(5, true)) lightColors() else darkColors()
    fun color(i: Int, fallback: Color) = if (a.hasValue(i)) Color(a.getColor(i, 0)) else fallback
    val colors = base.copy(
        primary = color(0, base.primary),
        primaryVariant = color(1, base.primaryVariant),
        secondary = color(2, base.secondary),
        background = color(3, base.background),
        onBackground = color(4, base.onBackground)
    )
    a.recycle()
    MaterialTheme(colors = colors, content = content)
}
