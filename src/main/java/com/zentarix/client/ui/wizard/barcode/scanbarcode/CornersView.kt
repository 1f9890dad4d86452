/*
 * Draws four L-shaped corner marks around a box inset from the view edges by a margin. onMeasure
 * sets that box from the measured size, and onDraw hands it to drawCorners. drawCorners calls
 * drawCorner once per corner, with direction signs pointing outward. drawCorners is public, so it
 * can also mark any other rectangle on any canvas.
 */
package com.zentarix.client.ui.wizard.barcode.scanbarcode

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

import com.extcam.cameraviewer.R

class CornersView @JvmOverloads constructor (
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        private val borderThickness: Int = context.resources.getDimensionPixelSize(R.dimen.wizard_barcode_border_thickness),
        private val borderLineLength: Int = context.resources.getDimensionPixelSize(R.dimen.wizard_barcode_border_line_length),
        private val borderColor: Int = ContextCompat.getColor(context, R.color.colorBorderOnWhite),
        defaultBorderStrokeWidth: Int = context.resources.getInteger(R.integer.wizard_barcode_border_stroke_width)
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint().apply {
        color = borderColor
        style = Paint.Style.STROKE
        strokeWidth = defaultBorderStrokeWidth.toFloat()
        isAntiAlias = true
    }

    /**
     * Reused on every measure instead of reallocated, so onDraw always reads the box from the
     * latest onMeasure.
     */
    private val bounds = Rect(0, 0, 0, 0)

    /**
     * Each corner is a vertical and a horizontal line of borderLineLength, drawn just outside the
     * corner point; -1 points left or up and 1 points right or down. E.g. top-left (10,10) with
     * thickness 4 and length 20 gives lines (8,26)-(8,6) and (6,8)-(26,8).
     */
    private fun drawCorner(canvas: Canvas, x: Int, y: Int, xDirection: Int, yDirection: Int) {
        canvas.drawLines(floatArrayOf(
                x + xDirection * borderThickness / 2f, y + yDirection * borderThickness * 1f - yDirection * borderLineLength,
                x + xDirection * borderThickness / 2f, y + yDirection * borderThickness * 1f,

                x + xDirection * borderThickness * 1f, y + yDirection * borderThickness / 2f,
                x + xDirection * borderThickness * 1f - xDirection * borderLineLength, y + yDirection * borderThickness / 2f
        ), paint)
    }

    fun drawCorners(canvas: Canvas, framingRect: Rect) {
        drawCorner(canvas, framingRect.left, framingRect.top, -1, -1)
        drawCorner(canvas, framingRect.right, framingRect.top, 1, -1)
        drawCorner(canvas, framingRect.right, framingRect.bottom, 1, 1)
        drawCorner(canvas, framingRect.left, framingRect.bottom, -1, 1)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawCorners(canvas, bounds)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The same margin insets all four sides, so the box shrinks by twice the margin in each
        // dimension.
        val margin = resources.getDimensionPixelSize(R.dimen.wizard_barcode_margin)

        bounds.top = margin
        bounds.left = margin

        bounds.right = measuredWidth - margin
        bounds.bottom = measuredHeight - margin
    }

}
