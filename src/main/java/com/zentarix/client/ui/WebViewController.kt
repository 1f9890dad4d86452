/*
 * Shows a web page in a WebView and switches to a native PDF viewer for PDF links. start() puts
 * the URL in the intent data and a title string resource in an extra. onCreate inflates the
 * layout, and setupWebView configures and loads the page. While a page loads, the callbacks toggle
 * a progress bar against the WebView. A link whose URL contains ".pdf" is fetched by
 * DownloadManager instead, and DownloadReceiver shows the finished file in pdfView; a back press
 * unregisters the receiver and removes the download before finishing.
 */
package com.zentarix.client.ui

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.annotation.StringRes
import com.extcam.cameraviewer.R
import com.github.barteksc.pdfviewer.PDFView
import com.zentarix.client.utility.AppUtils
import logging.Logger
import org.koin.android.ext.android.getKoin

class WebViewController : BaseToolbarActivity() {
    /**
     * Resolved from Koin on first use, which happens in onCreate.
     */
    private val lazyService: Logger by lazy { getKoin().get<Logger>() }

    companion object {
        private const val TITLE_KEY = "TITLE_KEY"

        @JvmStatic
        fun start(context: Context, url: String, @StringRes title: Int) {
            context.startActivity(Intent(context, WebViewController::class.java).apply {
                data = Uri.parse(url)
                putExtra(TITLE_KEY, title)
            })
        }
    }

    private lateinit var progressBar: ProgressBar

    private lateinit var webView: WebView

    private lateinit var pdfView: PDFView
    private val downloadReceiver = DownloadReceiver()
    /**
     * -1 means no download has started. exitScreen checks it to decide whether the receiver is
     * registered and a download must be removed.
     */
    private var downloadId = -1L

    private fun exitScreen() {
        if (downloadId != -1L) {
            unregisterReceiver(downloadReceiver)
            val downloadManager =
                getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // DownloadManager.remove cancels the download if it is still running and deletes its
            // file.
            downloadManager.remove(downloadId)
        }

        finish()
        // Called right after finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    override fun onBackPressed() = exitScreen()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lazyService.disablePerformanceConcerningLogger(null)
        setContentView(R.layout.webview)
        setupWebView()
    }

    /**
     * Hides the WebView and the progress bar. setLoading changes only those two views, so pdfView
     * stays visible once shown.
     */
    private fun showPdf(uri: Uri) {
        val stream = contentResolver.openInputStream(uri)
        pdfView.visibility = View.VISIBLE
        webView.visibility = View.GONE
        progressBar.visibility = View.GONE
        pdfView.fromStream(stream)
            .enableAnnotationRendering(true)
            .enableDoubletap(true)
            .enableSwipe(true)
            .load()
    }

    /**
     * The receiver is registered here rather than in onCreate, so it listens only once a download
     * exists; exitScreen unregisters it.
     */
    private fun startDownload(url: String) {
        val uri = Uri.parse(url)
        val request = DownloadManager.Request(uri)
        // The download runs without a system notification, so its only visible result is the PDF
        // view.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        request.setAllowedOverMetered(true)
        registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        val downloadManager =
            getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadId = downloadManager.enqueue(request)
    }

    /**
     * Example: true shows the spinner and hides the page, and false does the reverse. pdfView is
     * left unchanged.
     */
    private fun setLoading(isLoading: Boolean) {
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        webView.visibility = if (!isLoading) View.VISIBLE else View.GONE
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        AppUtils.ScreenOrientationLock.lockLandscapeIfTv(this)
        AppUtils.ScreenOrientationLock.lockPortraitIfTv(this)
        initDefaultToolbar()
        setTitle(intent.getIntExtra(TITLE_KEY, -1))
        progressBar = findViewById(R.id.progress)
        webView = findViewById(R.id.webview)
        pdfView = findViewById(R.id.pdfView)

        // A wide viewport with overview mode fits the page to the screen width. Pinch zoom is on,
        // but the on-screen zoom buttons are hidden.
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
        }

        webView.apply {
            // Both clients call setLoading, so whichever fires last decides what is visible.
            webChromeClient = ProgressChromeClient()
            webViewClient = PageWebViewClient()
            // start() gives the page as the intent data, the navigation graph as its "url" argument.
            loadUrl(intent.data?.toString() ?: intent.getStringExtra("url").toString())
        }
        // Shows the spinner at once, before the first page callback arrives.
        setLoading(true)
    }

    inner class PageWebViewClient : WebViewClient() {

        override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
            setLoading(true)
        }

        override fun onPageFinished(view: WebView?, url: String) {
            setLoading(false)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest,
            error: WebResourceError
        ) {
            super.onReceivedError(view, request, error)
            Log.e("Webview", error.toString())
        }

        override fun onReceivedHttpError(
            view: WebView?,
            request: WebResourceRequest,
            errorResponse: WebResourceResponse
        ) {
            // HTTP errors are only logged, with no other handling.
            Log.e("Webview", errorResponse.toString())
        }

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler,
            error: SslError
        ) {
            // The superclass handling decides the load, and by default it cancels it; the error is
            // also logged.
            super.onReceivedSslError(view, handler, error)
            Log.e("Webview", error.toString())
        }

        /**
         * Returning true stops the WebView from loading the link. Example: a path such as
         * /docs/guide.pdf?page=2 contains ".pdf" and goes to DownloadManager, while
         * /docs/guide.html loads normally.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            if (url.contains(".pdf")) {
                startDownload(url)
                return true
            }
            return false
        }
    }

    inner class ProgressChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Example: progress 60 keeps the spinner shown, and 100 shows the page.
            setLoading(newProgress != 100)
            super.onProgressChanged(view, newProgress)
        }
    }

    inner class DownloadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // -1 is the default when the broadcast carries no id, and such broadcasts are ignored.
            val id = intent!!.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
            if (id == -1L) return
            val downloadManager =
                context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // a failed download has no file to show
            val uri: Uri = downloadManager.getUriForDownloadedFile(id) ?: return
            showPdf(uri)
        }
    }
}
