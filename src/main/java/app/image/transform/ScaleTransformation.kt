/*
 * Picasso transformation that resizes a bitmap to a fixed width while keeping its aspect ratio,
 * logs the old and new sizes, and recycles the source. The logger is injected through Koin on
 * first use.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package app.image.transform

import org.koin.core.component.inject
import org.koin.core.component.KoinComponent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.squareup.picasso.Transformation
import logging.Logger

/**
 * Scale image to the selected target width.
 */
class ScaleTransformation(private val targetWidth: Int) : Transformation, KoinComponent {

    override fun transform(source: Bitmap): Bitmap {
        // The height follows the aspect ratio, rounded; for example, a 200x100 source with
        // targetWidth 50 gives 100 * 50 / 200 = 25.
        val targetHeight = Math.round(source.height * targetWidth.toFloat() / source.width)

        val dest = Bitmap.createBitmap(targetWidth, targetHeight, source.config)

        val canvas = Canvas(dest)
        val srcRect = Rect(0, 0, source.width, source.height)
        val dstRect = Rect(0, 0, dest.width, dest.height)
        canvas.drawBitmap(source, srcRect, dstRect, null)
        logger.debug("Bitmap loaded, scaled from ${source.width}x${source.height} to ${dest.width}x${dest.height}")

        // The source is recycled once it has been drawn, so callers must not use it after
        // transform returns.
        source.recycle()
        return dest
    }

    /**
     * The key holds only targetWidth, so cached results differ only by width.
     */
    override fun key(): String = "ScaleToTransformation-$targetWidth"

    // Resolved lazily from the component's own scope if it has one, else from the root scope.
    private val logger: Logger by inject()
}
