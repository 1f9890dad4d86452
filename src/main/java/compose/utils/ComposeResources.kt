/*
 * Composable helpers that read Android resources through the current composition's Context.
 */
package compose.utils

import androidx.annotation.ColorRes
import androidx.annotation.PluralsRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import theme.resolveThemeColor

@Composable
fun getQuantityString(@PluralsRes id: Int, quantity: Int, vararg formatArgs: Any): String {
    // Spreads formatArgs into the plural lookup, which picks the plural form for quantity.
    return LocalContext.current.resources.getQuantityString(id, quantity, *formatArgs)
}

@Composable
fun resolveColor(@ColorRes id: Int): Color {
    // Looks up the id via resolveThemeColor with the label "Compose" and wraps the returned ARGB
    // int in a Compose Color.
    val colorPrimary = resolveThemeColor(LocalContext.current, id, "Compose")
    return Color(colorPrimary)
}
