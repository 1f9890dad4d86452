package app.text

import android.content.Context
import android.net.Uri
import com.zentarix.client.model.WebUrls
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

    /** The FAQ page of the web site, for this app version. */
    @JvmStatic
    fun getFaqUrl(context: Context, appVersion: String): String = webPage(context, "faq", appVersion)

    /** The terms of use page of the web site, for this app version. */
    @JvmStatic
    fun getTermsUrl(context: Context, appVersion: String): String = webPage(context, "terms", appVersion)

    /** The shop page of the web site, for this app version. */
    @JvmStatic
    fun getShopUrl(context: Context, appVersion: String): String = webPage(context, "shop", appVersion)

    private fun webPage(context: Context, path: String, appVersion: String): String =
        Uri.parse(WebUrls.getWebUrlPrefix(context) + path).buildUpon()
            .appendQueryParameter("app_version", appVersion)
            .build()
            .toString()

}
