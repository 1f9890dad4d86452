/*
 * Span that replaces the paint's typeface. Both hooks go through one helper, so measured widths
 * match the drawn glyphs.
 */
package app.text.spans

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Applies [typeface] to the text paint.
 */
class TypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(ds: TextPaint) {
        applyTypeface(ds)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyTypeface(paint)
    }

    /**
     * Takes Paint, the supertype of TextPaint, because only the typeface is set.
     */
    private fun applyTypeface(paint: Paint) {
        paint.typeface = typeface
    }

}
