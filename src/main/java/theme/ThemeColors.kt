/*
 * Theme color lookup for code that builds views. The logger is fetched from ServiceLocator only
 * when the attribute is missing.
 */
package theme

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import logging.Logger
import locator.ServiceLocator

/**
 * Resolves a color attribute of the context's theme to an ARGB color. An attribute that points to
 * a color resource gives that color; an unresolved one gives 0 (transparent) and is logged with
 * the caller's tag.
 */
fun resolveThemeColor(context: Context, @AttrRes attr: Int, tag: String): Int {
    val typedValue = TypedValue()
    if (!context.theme.resolveAttribute(attr, typedValue, true)) {
        ServiceLocator.get(Logger::class.java).debug("$tag: theme attribute $attr not found")
        return 0
    }
    // With resolveRefs set to true, an attribute set to a color resource gives a non-zero
    // resourceId, and getColor returns that color. A literal color such as #FF0000 gives
    // resourceId 0, and data holds 0xFFFF0000.
    return if (typedValue.resourceId != 0) ContextCompat.getColor(context, typedValue.resourceId) else typedValue.data
}
