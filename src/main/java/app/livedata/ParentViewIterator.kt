/*
 * Yields a view and then its ancestors upward; the topmost View is never yielded, because hasNext
 * needs a View parent.
 */
package app.livedata

import android.view.View

internal class ParentViewIterator(view: View) : Iterator<View> {
  private var current = view

  private fun findParentView() : View? = current.parent as? View?

  override fun hasNext(): Boolean = findParentView() != null
  override fun next(): View {
    val result = current
    val parent = findParentView() ?: throw IllegalStateException("next() called after hasNext() returned `false`")
    return result
        .also { current = parent }
  }
}
