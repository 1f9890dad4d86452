package app.text.spans

import android.graphics.Paint
import android.text.style.LineHeightSpan
import kotlin.math.ceil

/**
 * Forces a fixed line height in pixels on every line the span attaches to,
 * preserving the existing ascent/descent ratio.
 */
class FixedLineHeightSpan(private val height: Int) : LineHeightSpan {

    override fun chooseHeight(
        text: CharSequence,
        start: Int,
        end: Int,
        top: Int,
        bottom: Int,
        fontMetricsInt: Paint.FontMetricsInt,
    ) {
        // Example: ascent -16, descent 4, height 30 gives ratio 1.5, descent 6, ascent -24.
        val currentHeight = fontMetricsInt.descent - fontMetricsInt.ascent
        if (currentHeight <= 0) return
        val ratio = height * 1f / currentHeight
        fontMetricsInt.descent = ceil(fontMetricsInt.descent.toDouble() * ratio).toInt()
        // Ascent is derived from the rounded descent, so the total is always exactly height.
        fontMetricsInt.ascent = fontMetricsInt.descent - height
    }
}
