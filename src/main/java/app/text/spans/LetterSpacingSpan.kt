package app.text.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * [MetricAffectingSpan] implementation that sets the letter spacing
 * value to [letterSpacing].
 */
class LetterSpacingSpan(private val letterSpacing: Float) : MetricAffectingSpan() {

    /**
     * Value is in ems and replaces, rather than adds to, any spacing set by outer spans.
     */
    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.letterSpacing = letterSpacing
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.letterSpacing = letterSpacing
    }
}
