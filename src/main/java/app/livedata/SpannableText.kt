/*
 * Colors the text after the first occurrence of a given character, or all of it when the character
 * is absent or null; a null receiver gives null.
 */
package app.livedata

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

fun CharSequence?.colorTextAfter(
    context: Context,
    @ColorRes colorRes: Int,
    char: Char?): CharSequence? {
  return this?.let {
    SpannableString(it).apply {
      val color = ContextCompat.getColor(
          context,
          colorRes
      )
      val span = ForegroundColorSpan(color)

      // Example: "ab:cd" with ':' gives index 2, so the span runs from 3 to 5; a null char matches
      // nothing, and coloring starts at 0.
      val index = withIndex().firstOrNull { (_, c) -> c == char }?.index

      setSpan(
          span,
          if (index != null && index != -1) {
            index + 1
          } else {
            0
          },
          length,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
      )
    }
  }
}
