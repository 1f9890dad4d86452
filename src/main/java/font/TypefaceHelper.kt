/*
 * Derives a typeface from a base typeface with an explicit weight and italic flag.
 */
package font

import android.graphics.Typeface

object TypefaceHelper {

    @Suppress("unused")
    fun createFont(typeface: Typeface, finalFontWeight: Int, finalFontStyle: Boolean): Typeface {
        return Typeface.create(typeface, finalFontWeight, finalFontStyle)
    }
}
