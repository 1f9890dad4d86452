/*
 * Turns a url and a title string resource into NavDirections for action_open_url. openUrl titles
 * the page with the app name, and openTermsUrl titles it with the terms label.
 */
package directions

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.extcam.cameraviewer.R

/**
 * Navigation to the in-app web page (WebViewController as an activity destination of the main
 * graph): the url and TITLE_KEY arguments become its intent extras.
 */
object WebDirections {

    fun openUrl(url: String): NavDirections = WebPage(url, R.string.app_name)

    fun openTermsUrl(url: String): NavDirections = WebPage(url, R.string.vHelp_txtTerms)

    /**
     * As a data class, two pages with the same url and title compare equal. title is a string
     * resource id, and the arguments Bundle is rebuilt on every read.
     */
    private data class WebPage(val url: String, val title: Int) : NavDirections {
        override val actionId: Int get() = R.id.action_open_url
        override val arguments get() = bundleOf("url" to url, "TITLE_KEY" to title)
    }
}
