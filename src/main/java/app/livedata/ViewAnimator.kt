/*
 * Flashes a view's background to a target color and back, ignoring requests for a view that is
 * already flashing. A synchronized weak map marks the views in flight. The end listener restores
 * the original background drawable and clears the mark.
 */
package app.livedata

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.view.View
import androidx.annotation.ColorInt
import java.util.WeakHashMap

object ViewAnimator {

  /**
   * Weak keys keep these marks from holding views in memory.
   */
  private val animatingViews = WeakHashMap<View, Boolean>()

  @SuppressLint("WrongConstant")
  fun flashBackground(view: View, @ColorInt colorFrom: Int, @ColorInt colorTo: Int) {
    // Checking and marking inside one lock lets only one caller start a flash per view.
    val result = synchronized(animatingViews) {
      val isAnimating = animatingViews
          .get(view) == true
      if (!isAnimating) {
        animatingViews[view] = true
      }
      isAnimating
    }
    if (result) {
      return
    }
    val background = view.background
    ObjectAnimator
        .ofInt(view, "backgroundColor", colorFrom, colorTo, colorFrom)
        .apply {
          duration = 400
          setEvaluator(ArgbEvaluator())
          // With values from, to, from and repeatCount 2, the 400 ms pass runs three times, 1200
          // ms in total, ending on colorFrom before the drawable is restored.
          repeatMode = ValueAnimator.REVERSE
          repeatCount = 2
          addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit
            override fun onAnimationEnd(animation: Animator) {
              view.background = background
              synchronized(animatingViews) {
                animatingViews.remove(view)
              }
            }

            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationStart(animation: Animator) = Unit
          })
        }.start()
  }
}
