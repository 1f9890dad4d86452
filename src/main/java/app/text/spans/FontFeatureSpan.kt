package app.text.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

/**
 * [MetricAffectingSpan] implementation that sets the font feature setting
 * to [fontFeatureSettings].
 */
class FontFeatureSpan(private val fontFeatureSettings: String) : MetricAffectingSpan() {

    /**
     * Set on both the measure and draw paths so measured widths match drawn glyphs; replaces any
     * outer settings.
     */
    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.fontFeatureSettings = fontFeatureSettings
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.fontFeatureSettings = fontFeatureSettings
    }
}
