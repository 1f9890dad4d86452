/*
 * Picasso transformation that copies the image shifted right by the bar width, paints a solid bar
 * over the uncovered left strip, and then recycles the source.
 */
package app.image.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.squareup.picasso.Transformation

/**
 * Adds a bar on left side of image.
 */
class LeftBarTransformation(private val barWidth: Int, private val barColor: Int) : Transformation {

    /**
     * Reused on every call; only right and bottom are ever set, so left and top stay 0.
     */
    private val clipRect = Rect()
    private val barPaint = createFillPaint(barColor)

    override fun transform(source: Bitmap): Bitmap {
        val dest = Bitmap.createBitmap(source.width, source.height, source.config)
        dest.prepareToDraw()
        val canvas = Canvas(dest)
        // Shifting by barWidth pushes the source's rightmost barWidth columns past the edge of
        // dest, so they are cut off.
        canvas.drawBitmap(source, barWidth.toFloat(), 0f, null)

        clipRect.right = barWidth
        clipRect.bottom = source.height
        canvas.drawRect(clipRect, barPaint)

        source.recycle()
        return dest
    }

    override fun key(): String = "ZentarixLeftBarTransformation-$barColor-$barWidth"

}
