/*
 * Character style that sets underline and strikethrough together, in the draw state only, because
 * neither one changes text metrics.
 */
package app.text.spans

import android.text.TextPaint
import android.text.style.CharacterStyle

/**
 * Joins [android.text.style.UnderlineSpan] and
 * [android.text.style.StrikethroughSpan] in a single span.
 */
class UnderlineStrikeSpan(
    private val underline: Boolean, private val strikeThrough: Boolean
) : CharacterStyle() {

    override fun updateDrawState(textPaint: TextPaint) {
        // Assigns rather than combines, so false clears a flag that an earlier span set.
        textPaint.isUnderlineText = underline
        textPaint.isStrikeThruText = strikeThrough
    }
}
