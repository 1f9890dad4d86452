/*
 * Draws the source, through a clamped BitmapShader, as a round rectangle on a new transparent
 * bitmap of the same size. The margin band and the cut corners stay transparent, and the source is
 * recycled once the result is drawn.
 */
package app.image.transform

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Rounds the image's corners with [radius] px, inset by [margin] px on every side.
 */
class RoundedCornersTransformation(private val radius: Int, private val margin: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        // ARGB_8888 keeps an alpha channel, so the margin and the corners stay transparent instead
        // of turning black.
        val dest = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rect = RectF(
            margin.toFloat(), margin.toFloat(),
            (source.width - margin).toFloat(), (source.height - margin).toFloat()
        )
        // Example: a 100x80 source with margin 4 and radius 8 draws the rectangle from (4,4) to
        // (96,76) with 8 px corner radii.
        Canvas(dest).drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)

        // Picasso requires the source to be recycled when a new bitmap is returned.
        source.recycle()
        return dest
    }

    /**
     * The key carries radius and margin, so Picasso caches each combination separately.
     */
    override fun key(): String = "ZentarixRoundedCornersTransformation-$radius-$margin"
}
