/*
 * Walks a view tree depth first and gives every CompoundButton the same two-state tint list. It
 * goes through CompoundButtonCompat, so button tints also work on API levels without
 * setButtonTintList.
 */
package app.livedata

import android.content.res.ColorStateList
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.annotation.ColorInt
import androidx.core.widget.CompoundButtonCompat

object ViewColorizer {

  /**
   * Tints every compound button in the view's tree (the view included): checked buttons get
   * checkedColor, the others uncheckedColor.
   */
  fun applyErrorColors(view: View, @ColorInt checkedColor: Int, @ColorInt uncheckedColor: Int) {
    // States are matched in order: state_checked first, then the empty set, which matches any
    // state, so every button that is not checked gets uncheckedColor.
    val tint = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
        intArrayOf(checkedColor, uncheckedColor)
    )
    // One ColorStateList is built and shared by every button in the tree.
    tintTree(view, tint)
  }

  private fun tintTree(view: View, tint: ColorStateList) {
    if (view is CompoundButton) CompoundButtonCompat.setButtonTintList(view, tint)
    if (view is ViewGroup) {
      // Recurses into every child, so buttons nested at any depth are tinted.
      for (i in 0 until view.childCount) tintTree(view.getChildAt(i), tint)
    }
  }
}
