/*
 * Runs a browser authorization-code login inside the given WebView and reports progress to a
 * CallStatusListener. start clears cookies and cache, makes this object the WebView's client,
 * builds the authorization URL with a per-instance random state off the main thread, and loads it
 * on the main thread. Page start, finish and error callbacks reach the listener as prepared, value
 * and error events. When navigation hits the redirect address, the state is checked and the code
 * goes to codeHandler. The listener is then dropped, so a new attempt needs copy().
 */
package com.zentarix.client.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.extcam.cameraviewer.R
import com.google.firebase.iid.FirebaseInstanceId
import com.zentarix.client.utility.AppUtils
import com.zentarix.client.utility.kt.launchWithHandler
import com.zentarix.sdk.network.data.error.GenericError
import com.zentarix.sdk.network.networkcall.CallStatusListener
import com.zentarix.sdk.network.networkcall.postError
import com.zentarix.sdk.network.networkcall.postPrepared
import com.zentarix.sdk.network.networkcall.postVoidValue
import app.device.PropertyHolder
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import okhttp3.HttpUrl
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

class LoginWebAuthClient(
    private var listener: CallStatusListener<Void?>?,
    private val codeHandler: (code: String, redirectUri: String) -> Unit,
    private val webView: WebView,
    private val appVersionHolder: PropertyHolder<String>
) : WebViewClient() {

    companion object : KoinComponent {
        private val logger: Logger by inject()

        /**
         * The state is the decimal hash code of a random UUID string, so it fits an Int and may
         * begin with a minus sign.
         */
        private fun generateState() = "${UUID.randomUUID().toString().hashCode()}"

        @SuppressLint("HardwareIds")
        private fun buildAuthUrl(redirectUri: String, tfaUrl: String, state: String, appVersion: String): String {

            val instanceID = FirebaseInstanceId.getInstance().id
            // Only a masked form of the instance id is logged
            logger.info("App instance id is ${instanceID.replace("^.{4}".toRegex(), "****")}")

            // If tfaUrl cannot be parsed, the !! throws inside the coroutine that start launches,
            // and nothing is loaded. The lang value comes from the Locale supplied through Koin.
            return HttpUrl.parse(tfaUrl)!!.newBuilder()
                .addQueryParameter("client_id", "your-client-id")
                .addQueryParameter("client_version", appVersion)
                .addQueryParameter("redirect_uri", redirectUri)
                .addQueryParameter("response_type", "code")
                .addQueryParameter("state", state)
                .addQueryParameter("device_instance_id", instanceID)
                .addQueryParameter("device_type", "android")
                .addQueryParameter("device_name", AppUtils.getDeviceName())
                .addQueryParameter(
                    "lang",
                    get<Locale>().language
                )
                .build().toString()
        }
    }

    /**
     * This is used only to recognise the redirect. start and the code handler get the same address
     * as separate literals, so all three must stay identical.
     */
    private val redirectUri: Uri = Uri.parse("https://camera-auth.example/apps/android/authorize")

    // Expected value of the "state" parameter in the redirect
    private val state: String = generateState()

    // Listener given at construction, kept for copies after this attempt drops its own
    private val initialListener: CallStatusListener<Void?>? = listener

    private val fadeInAnimation: Animation = AnimationUtils.loadAnimation(webView.context, R.anim.fade_in)

    /**
     * Each step has its own try, so one failing call does not skip the others. All exceptions are
     * swallowed.
     */
    private fun clearWebCache() {
        try { CookieManager.getInstance().removeAllCookie() } catch (_: Exception) {}
        try {
            webView.clearCache(true)
            webView.clearView()
        } catch (_: Exception) {}
        try {
            webView.settings.setAppCacheEnabled(false)
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        } catch (_: Exception) {}
    }

    /**
     * The copy generates its own state and takes the listener this client was constructed with,
     * even once a redirect has been handled.
     */
    fun copy(): LoginWebAuthClient = LoginWebAuthClient(initialListener, codeHandler, webView, appVersionHolder)

    /**
     * Hiding uses INVISIBLE, so the view keeps its layout space; it is also disabled and drawn at
     * half opacity. The WebView is returned so callers can chain.
     */
    fun showWebView(visible: Boolean): WebView {
        webView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        webView.isEnabled = visible
        webView.alpha = if (visible) 1.0f else 0.5f
        if (visible) {
            webView.startAnimation(fadeInAnimation)
        }
        logger.debug("showWebView($visible)")
        return webView
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun start(tfaUrl: String) {
        // Clearing runs before the load, so cookies from an earlier session do not carry into this
        // login.
        clearWebCache()
        webView.settings.javaScriptEnabled = true
        // Without this, the page callbacks and the redirect interception below would not reach
        // this object.
        webView.webViewClient = this
        listener?.postPrepared()

        GlobalScope.launchWithHandler {
            val url = buildAuthUrl("https://camera-auth.example/apps/android/authorize", tfaUrl, state, appVersionHolder.value)
            logger.debug("load url: $url")
            // WebView calls must run on the UI thread, so only the URL building runs off it.
            GlobalScope.launch(Dispatchers.Main) {
                webView.loadUrl(url)
            }
        }
    }

    /**
     * Unlike clearWebCache, this keeps cookies and settings.
     */
    fun resetView() {
        webView.clearCache(true)
        webView.clearView()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        logger.debug("onPageFinished.clientListener.postVoidValue() $url")
        listener?.postVoidValue()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        logger.debug("onPageStarted.clientListener.postPrepared() $url")
        listener?.postPrepared()
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        logger.debug("onReceivedError for url $failingUrl, $errorCode, $description")
        logger.debug("onReceivedError.clientListener.postError()")
        // A null description becomes an empty message. The name embeds the raw code, so errorCode
        // -2 gives "ERROR_-2".
        listener?.postError(null, GenericError(errorCode, "ERROR_$errorCode", description.orEmpty()))
    }

    /**
     * Returning true stops the WebView from loading the redirect address. Any other URL returns
     * false and loads normally.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val uri: Uri = Uri.parse(url)
        // The query is stripped, so code and state stay out of this log line.
        logger.debug("GOT url: ${uri.buildUpon().clearQuery().build()}")
        if (uri.scheme == redirectUri.scheme
            && arrayOf(redirectUri.host, "www.${redirectUri.host}").contains(uri.host)
            && uri.path == redirectUri.path
        ) {
            val gotState: String? = uri.getQueryParameter("state")
            if (gotState != state) {
                logger.debug("Unexpected state received: $gotState, expected is: $state, skip url: ${uri.path}")
                logger.debug("gotCode.clientListener.unexpected-state")
                listener?.postError()
            } else {
                val code: String? = uri.getQueryParameter("code")
                val error: String? = uri.getQueryParameter("error")

                // A redirect without a non-blank code is an error even when no error parameter is
                // present; error is only logged.
                if (code.isNullOrBlank()) {
                    logger.debug("Url accepted FAILED|  $url  |  Code: $code, error: $error")
                    logger.debug("gotCode.clientListener.failed-postError")
                    listener?.postError()
                } else {
                    logger.debug("Url accepted OK |  ${uri.path}  |  error: $error")
                    logger.debug("gotCode.clientListener.ok-nullify")
                    codeHandler.invoke(code, "https://camera-auth.example/apps/android/authorize")
                }
            }
            // This is cleared on every matched redirect, so each instance reports at most one
            // outcome and later page events go nowhere.
            listener = null
            return true
        }
        logger.debug("Skip url: $url")
        return false
    }
}
