/*
 * Draws a thin horizontal line below each inner child of a RecyclerView and makes room for it
 * through item offsets. getItemOffsets adds lineWidth below every item, and the line is drawn in
 * that gap. Once a layout manager is attached, onDraw calls drawBorders. drawBorders clips to the
 * padding when clipToPadding is set, then paints a white segment followed by a coloured segment
 * along each child's decorated bottom. The two paints and the bounds Rect are made once and reused
 * on every draw.
 */
package app.core2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.extcam.cameraviewer.R

class BarcodeBorderDecoration(
    private val context: Context
) : RecyclerView.ItemDecoration() {

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorBorderOnGray)
    }

    private val backgroundPaint = Paint().apply {
        color = ContextCompat.getColor(context, android.R.color.white)
    }

    private var lineLength = context.resources.getDimensionPixelSize(R.dimen.wizard_barcode_border_line_length)
    private var lineWidth = 1

    private val bounds = Rect()

    private fun drawBorders(canvas: Canvas, parent: RecyclerView) {
        canvas.save()
        val right: Int
        if (parent.clipToPadding) {
            val left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(left, parent.paddingTop, right, parent.height - parent.paddingBottom)
        } else {
            right = parent.width
        }
        // The first and the last child get no line; each line starts with a white lead-in of lineLength
        for (i in 1..parent.childCount - 2) {
            val child = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)
            // translationY is added so the line follows an animating item. For example, a bounds
            // bottom of 120 with translationY 3.4 gives bottom 123, which fills y 122 to 123.
            val bottom = bounds.bottom + Math.round(child.translationY)
            val rectBottom = bottom.toFloat()
            val rectTop = (bottom - lineWidth).toFloat()
            canvas.drawRect(0F, rectTop, lineLength.toFloat(), rectBottom, backgroundPaint)
            canvas.drawRect(lineLength.toFloat(), rectTop, right.toFloat(), rectBottom, borderPaint)
        }
        canvas.restore()
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The index-operator form of Rect.set makes left, top and right 0 and bottom lineWidth.
        // This applies to every item, including the first and last ones that get no line.
        outRect[0, 0, 0] = lineWidth
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null) return
        drawBorders(canvas, parent)
    }

}
