/*
 * Keeps a cameras promo page inside a WebView and reports page events to a CamerasPromoListener.
 * Add-camera links go to the paywall, promo links load in place, and all other links go to the
 * listener to open. The progress bar is hidden once per load, and load errors ask the listener to
 * recheck the network.
 */
package com.zentarix.client.ui.cameraspromo

import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.zentarix.sdk.network.utils.path
import logging.Logger
import okhttp3.HttpUrl
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import promo.CamerasPromoListener

class CamerasPromoWebClient(
    private val listener: CamerasPromoListener,
) : WebViewClient(), KoinComponent {

    /**
     * Koin's inject() is lazy, so the logger is resolved on first use and a Logger definition must
     * be registered by then.
     */
    private val logger: Logger by inject()
    /**
     * Set when a page load finishes and reset when the next one starts, so each load (a retry or a
     * reload after the connection returns) hides the progress bar once.
     */
    private var pageFinished: Boolean = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        pageFinished = false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Only the first finish after a start reaches the listener; later ones are ignored until
        // onPageStarted clears the flag.
        if (!pageFinished) {
            logger.log("onPageFinished $url")
            listener.hideProgressBar()
            pageFinished = true
        }
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        logger.log("Error received: CODE=$errorCode, $description")
        listener.refreshNetworkState()
    }

    /**
     * Returning true stops the WebView from loading the URL, and false lets it load. The
     * add-camera check runs first, so /cameras-promo/add-camera opens the paywall. Matching is by
     * substring, so /cameras-promo/details stays in the WebView.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = HttpUrl.parse(url)!!
        val path = uri.path()
        return when {
            path.contains(ADD_CAMERA_PATH_TEMPLATE) -> {
                logger.log("URL wanted: $url, blocked, open wizard")
                listener.navigateToPaywall()
                true
            }
            path.contains(CAMERAS_PROMO_PATH_TEMPLATE) -> {
                logger.log("URL wanted: $url, allowed")
                false
            }
            else -> {
                logger.log("URL wanted: $url, blocked, open in browser")
                listener.openUrl(url)
                true
            }
        }
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        logger.log("Error received: $request, $error")
        // Errors on images, scripts or other subresources are only logged, so a broken asset does
        // not trigger a network refresh.
        if (request?.isForMainFrame == true) {
            listener.refreshNetworkState()
        }
    }

    companion object {

        private const val ADD_CAMERA_PATH_TEMPLATE: String = "/add-camera"
        private const val CAMERAS_PROMO_PATH_TEMPLATE: String = "/cameras-promo"
    }
}
