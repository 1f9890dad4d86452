/*
 * Span that raises or lowers text by a fraction of the paint's ascent, applied the same way when
 * measuring and when drawing.
 */
package app.text.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import kotlin.math.ceil

/**
 * Shifts the baseline by [ratio] times the current text ascent.
 */
open class BaselineShiftSpan(private val ratio: Float) : MetricAffectingSpan() {

    override fun updateDrawState(textPaint: TextPaint) {
        // Ascent is negative, so a positive ratio moves text up; an ascent of -21 with a ratio of
        // 0.5 gives ceil(-10.5) = -10, which adds to any existing shift.
        textPaint.baselineShift += ceil(textPaint.ascent() * ratio).toInt()
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.baselineShift += ceil(textPaint.ascent() * ratio).toInt()
    }
}
