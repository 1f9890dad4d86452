package com.zentarix.client.utility

import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * Returns the primary locale of the context's configuration.
 */
fun Context.getLocale(): Locale {
    // API 24 and up keeps a list of locales, and the first is the primary one; older versions only
    // expose a single locale.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        resources.configuration.locales[0]
    else
        @Suppress("DEPRECATION")
        resources.configuration.locale
}
