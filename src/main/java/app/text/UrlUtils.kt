package app.text

import java.text.SimpleDateFormat
import java.util.Locale

object UrlUtils {

    private val PUNYCODE_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US)

    private const val SCHEME_SEPARATOR = "://"

    @JvmStatic
    fun withScheme(url: String, scheme: String): String {
        // A "://" anywhere in the string, even in a query, counts as an existing scheme.
        return if (url.indexOf(SCHEME_SEPARATOR) == -1) {
            return scheme + SCHEME_SEPARATOR + url
        } else {
            url
        }
    }

}
