/*
 * Wraps the ZXing scanner view so that a decoded barcode arrives together with a cropped preview
 * image. Each preview frame and its camera are stored in onPreviewFrame. When a result arrives,
 * handleResult reads them on a background dispatcher, builds the preview with the finder view's
 * offset, and then clears them. It then passes the result on the main thread to the handler given
 * through setResultHandler. The view stays the scanner's own result handler.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.zentarix.client.ui.wizard.barcode.scanbarcode

import org.koin.mp.KoinPlatformTools
import org.koin.core.component.KoinComponent
import android.content.Context
import android.graphics.Bitmap
import android.hardware.Camera
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.zentarix.client.utility.kt.launchWithHandler
import logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import me.dm7.barcodescanner.core.ViewFinderView
import me.dm7.barcodescanner.zxing.ZXingScannerView

class ZentarixScannerView(context: Context, formats: List<BarcodeFormat>) : ZXingScannerView(context),
    ZXingScannerView.ResultHandler, KoinComponent {

    /**
     * Assigned only in createViewFinderView; handleResult and getCustomFinderView throw if they
     * run before that.
     */
    private lateinit var customFinderView: ZentarixViewFinderView

    private var resultHandler: ZXingScannerView.ResultHandler? = null

    private var camera: Camera? = null
    private var previewFrame: ByteArray? = null

    /**
     * Null when no preview could be built, either because an input was missing or because
     * processing threw.
     */
    var barcodePreview: Bitmap? = null
        private set

    private val log: Logger by lazy(KoinPlatformTools.defaultLazyMode()) { getKoin().scopeRegistry.rootScope.get<Logger>(Logger::class, null, null) }

    init {
        // The view receives the scanner's results itself and forwards them to resultHandler
        super.setResultHandler(this)
        log.debug("QR_HUNT handler inited: $this")
        setFormats(formats)
    }

    override fun handleResult(rawResult: Result?) {
        GlobalScope.launchWithHandler(Dispatchers.Default) {
            barcodePreview = try {
                val cam = camera
                val frame = previewFrame
                val resultPoints = rawResult?.resultPoints

                // A preview needs a stored camera, a stored frame and at least two result points;
                // otherwise the result is forwarded without one.
                if (cam == null || frame == null || resultPoints == null || resultPoints.count() < 2)
                    null
                else
                    BarcodeImageProcessor(
                        context,
                        cam,
                        frame,
                        width,
                        customFinderView.offset,
                        resultPoints
                    ).processImage()
            } catch (e: Exception) {
                log.error("QR_HUNT got no bitmap preview")
                e.printStackTrace()
                null // fall back to no preview image
            }

            log.debug("QR_HUNT got result and bitmap preview: $barcodePreview, size: ${barcodePreview?.width}x${barcodePreview?.height}")
            // Cleared so that a later result cannot crop a frame left from this one.
            previewFrame = null
            camera = null
            // Runs after barcodePreview is assigned, so the handler can read the preview for this
            // result.
            withContext(Dispatchers.Main) {
                resultHandler?.handleResult(rawResult)
            }
        }
    }

    /**
     * Stored before super.onPreviewFrame, so the frame and camera are in place when this frame is
     * processed.
     */
    override fun onPreviewFrame(bytes: ByteArray?, camera: Camera?) {
        previewFrame = bytes
        this.camera = camera

        super.onPreviewFrame(bytes, camera)
    }

    /**
     * Keeps the view registered with the superclass and only records the handler that results are
     * forwarded to.
     */
    override fun setResultHandler(resultHandler: ZXingScannerView.ResultHandler?) {
        log.debug("QR_HUNT handler set: $resultHandler")
        this.resultHandler = resultHandler
    }

    fun getCustomFinderView(): ZentarixViewFinderView {
        return customFinderView
    }

    override fun createViewFinderView(context: Context): ViewFinderView {
        customFinderView = ZentarixViewFinderView(context)
        customFinderView.setCornersView(CornersView(context))

        return customFinderView
    }

    /**
     * Passes this view, not resultHandler, so later results still go through handleResult and get
     * a preview.
     */
    fun resumeScanning() {
        resumeCameraPreview(this)
    }
}
