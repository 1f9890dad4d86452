package app.text.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * [MetricAffectingSpan] implementation that sets the letter spacing
 * value according to current [TextPaint.getTextSize]. The formula used
 * is `letterSpacing = spacing / (textSize * textScaleX)`; nothing is set
 * when that size is zero.
 */
class RelativeLetterSpacingSpan(private val spacing: Float) : MetricAffectingSpan() {

    override fun updateDrawState(textPaint: TextPaint) {
        applyRelativeLetterSpacing(textPaint)
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        applyRelativeLetterSpacing(textPaint)
    }


    /**
     * Converts pixels to ems. For example, spacing 2 at textSize 20 and textScaleX 1 gives 0.1 em.
     */
    private fun applyRelativeLetterSpacing(paint: TextPaint) {
        val pxSize = paint.textSize
        val textScaleX = paint.textScaleX
        val scaledSize = pxSize * textScaleX
        // A zero size would divide to an infinite value, so the paint keeps its prior spacing.
        if (scaledSize != 0f) {
            paint.letterSpacing = spacing / scaledSize
        }
    }
}
