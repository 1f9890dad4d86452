/*
 * Draws a filled, anti-aliased disc of one color on a square ARGB_8888 bitmap, using a paint
 * helper that the left bar transformation also uses.
 */
package app.image.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

fun createCircleBitmap(color: Int, size: Int): Bitmap {
    val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)

    // Center and radius share one value, so the disc touches all four edges; a size of 9 gives
    // 4.5.
    val radius = size / 2f
    canvas.drawCircle(radius, radius, radius, createFillPaint(color))
    return bitmap
}

fun createFillPaint(color: Int): Paint {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = color
    paint.style = Paint.Style.FILL_AND_STROKE
    return paint
}
