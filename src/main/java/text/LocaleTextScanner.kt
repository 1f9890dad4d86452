package text

import java.util.Locale

/**
 * The locale only reaches the scanner; this object keeps neither the locale nor the text.
 */
class LocaleTextScanner(locale: Locale, text: CharSequence) {
    init {
        // The scanner is only constructed over the whole text; the instance is not kept.
        TextScanner(text, 0, text.length, locale)
    }
}
