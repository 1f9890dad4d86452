package app.text.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * Adds [skew] to the paint's current horizontal text skew.
 */
open class TextSkewSpan(private val skew: Float) : MetricAffectingSpan() {

    /**
     * Additive, so nested spans accumulate their skews instead of replacing them.
     */
    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.textSkewX += skew
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.textSkewX += skew
    }

}
