/*
 * Converts an HTML string into styled text, choosing the fromHtml overload by API level.
 */
package app.livedata

import android.os.Build
import android.text.Html

/**
 * Преобразует строку в Html
 */
@Suppress("DEPRECATION")
fun String.parseHtml(): CharSequence = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
  Html.fromHtml(this)
} else {
  Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
}
