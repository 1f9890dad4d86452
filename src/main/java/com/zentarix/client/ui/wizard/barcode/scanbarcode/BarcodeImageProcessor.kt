/*
 * Turns one camera preview frame plus the points of a detected barcode into a marked, cropped
 * image. The constructor reads the preview size and the orientation of the first back-facing
 * camera. It then shifts the raw points by an offset rescaled from a reference size to the preview
 * size, and keeps their bounding box. processImage decodes the frame to a bitmap through JPEG,
 * then runs rotate, highlight and crop in that order. Each step may recycle the bitmap it
 * receives, so a step's input must not be used after it. Drawing and cropping both work from the
 * shifted points and their box.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.zentarix.client.ui.wizard.barcode.scanbarcode

import org.koin.mp.KoinPlatformTools
import org.koin.core.component.KoinScopeComponent
import org.koin.core.component.KoinComponent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.YuvImage
import android.hardware.Camera

import com.extcam.cameraviewer.R
import com.google.zxing.ResultPoint

import logging.Logger

import java.io.ByteArrayOutputStream

import kotlin.math.min
import kotlin.math.roundToInt

class BarcodeImageProcessor(context: Context,
                            private val camera: Camera,
                            private val frameData: ByteArray,
                            private val referenceSize: Int,
                            referenceOffset: Int,
                            rawPoints: Array<ResultPoint>) : KoinComponent {

    // Resolved from the component's own scope if it has one, otherwise from the root scope
    private val logger: Logger by lazy(KoinPlatformTools.defaultLazyMode()) {
        val component: KoinComponent = this
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        scope.get(Logger::class, null, null)
    }

    private val previewWidth: Int
    private val previewHeight: Int

    private val paint: Paint

    private val sensorOrientation: Int
    private val scaledPoints: List<ResultPoint>
    private val bounds: RectF

    init {
        with (camera.parameters.previewSize) {
            previewWidth = width
            previewHeight = height
        }

        paint = Paint().apply {
            isAntiAlias = true
            color = 0xff00ff00.toInt()
            strokeWidth = context.resources
                    .getDimensionPixelSize(R.dimen.wizard_wired_connection_scanned_barcode_border_width)
                    .toFloat()
        }

        // Cameras are queried in id order, and the loop stops at the first back-facing one; if
        // none faces back, the last queried camera's orientation remains, and with no cameras the
        // field keeps its default of 0.
        sensorOrientation = Camera.CameraInfo().also { cameraInfo ->
            for (i in 0 until Camera.getNumberOfCameras()) {
                Camera.getCameraInfo(i, cameraInfo)
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    return@also
                }
            }
        }.orientation

        // At 90 or 270 degrees the preview height becomes the upright width, so that side is
        // compared with referenceSize; e.g. preview 640x480 at 90, referenceSize 240 and
        // referenceOffset 10 give 10 * (480 / 240) = 20.
        val actualPreviewSize =
            if (sensorOrientation == 90 || sensorOrientation == 270) previewHeight
            else previewWidth
        val scaledOffset = referenceOffset * (actualPreviewSize / referenceSize.toFloat())

        logger.log("Scaled offset $scaledOffset")

        // Both coordinates get the same offset; rawPoints must be non-empty, since minOf and maxOf
        // below throw on an empty list.
        this.scaledPoints = rawPoints
                .map { ResultPoint(it.x + scaledOffset,  it.y + scaledOffset)}

        bounds = RectF(
                scaledPoints.minOf { it.x },
                scaledPoints.minOf { it.y },
                scaledPoints.maxOf { it.x },
                scaledPoints.maxOf { it.y }
        )
    }

    private fun crop(bitmap: Bitmap): Bitmap {
        // Two points mark a line, and its near-flat box becomes a square whose side is the longer
        // extent, centred on the line's top or left; e.g. (100,200) and (300,210) give width 200,
        // offset 100, square (100,100,300,300).
        val tmpRect: RectF = if (scaledPoints.size == 2) {
            if (bounds.width() > bounds.height()) {
                bounds.width()
                        .div(2)
                        .let { offset ->
                            bounds.top.minus(offset)
                                    .let { top -> RectF(bounds.left, top, bounds.right, top + bounds.width()) }
                        }
            } else {
                bounds.height()
                        .div(2)
                        .let { offset ->
                            bounds.left.minus(offset)
                                    .let { left -> RectF(left, bounds.top, left + bounds.height(), bounds.bottom) }
                        }
            }
        } else bounds

        val scaleFactor = if (scaledPoints.size == 2) {
            1f
        } else {
            1.33f // Frame scale factor +33%
        }
        // The margin added on each side is 40% of the box width, or 1.33 times that for more than
        // two points; e.g. width 200 with two points gives 80, so the crop spans 360 px before
        // clamping.
        val offset = (.4f * scaleFactor * tmpRect.width()).roundToInt()

        val x: Int = tmpRect.left.roundToInt().minus(offset).coerceAtLeast(0)
        val y: Int = tmpRect.top.roundToInt().minus(offset).coerceAtLeast(0)
        val width: Int = tmpRect.width().roundToInt() + 2 * offset
        val height: Int = tmpRect.height().roundToInt() + 2 * offset

        // The origin is clamped at 0, and the size is cut to what lies past x and y; the source
        // bitmap is recycled afterwards.
        return Bitmap.createBitmap(bitmap, x, y, min(bitmap.width - x, width), min(bitmap.height - y, height))
                .also { bitmap.recycle() }
    }

    private fun createPreviewBitmap(): Bitmap {
        // The raw frame is compressed to JPEG at quality 90 over the full preview area and then
        // decoded, so the preview format must be one YuvImage supports (NV21 or YUY2).
        val yuvImage = YuvImage(frameData, camera.parameters.previewFormat, previewWidth, previewHeight, null)
        val baos = ByteArrayOutputStream()
        val rect = Rect(0, 0, previewWidth, previewHeight)
        yuvImage.compressToJpeg(rect, 90, baos)
        val imageBytes = baos.toByteArray()
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
    }

    private fun highlight(bitmap: Bitmap): Bitmap {
        // The frame is copied onto a fresh bitmap of the same size and config, and the source is
        // recycled before the markers are drawn.
        val outBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
        val canvas = Canvas(outBitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        bitmap.recycle()
        // Two points get a line between them; more points each get a circle with a radius of 3.3%
        // of the box width, e.g. about 10 px for width 300.
        if (scaledPoints.size == 2) {
            canvas.drawLine(scaledPoints[0].x, scaledPoints[0].y, scaledPoints[1].x, scaledPoints[1].y, paint)
        } else {
            val d = .033f * bounds.width()
            for (point in scaledPoints) {
                canvas.drawCircle(point.x, point.y, d, paint)
            }
        }
        return outBitmap
    }

    private fun rotate(bitmap: Bitmap) =
            if (sensorOrientation != 0) {
                val matrix = Matrix().apply { preRotate(sensorOrientation.toFloat()) }
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                        .also { bitmap.recycle() }
            } else {
                bitmap
            }

    fun processImage(): Bitmap =
            createPreviewBitmap().let { bitmap ->
                arrayOf(::rotate, ::highlight, ::crop)
                        .fold(bitmap) { input, method ->
                            method.invoke(input)
                        }
            }

    private companion object
}
